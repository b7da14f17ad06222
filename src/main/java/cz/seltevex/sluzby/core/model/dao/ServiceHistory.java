/*
 * Adds a row id and a timestamp to the fields of BaseSuggestData and gives the ServiceHistory path
 * under the app's content provider, with CONTENT_URI built once at class load and getQueryUri
 * building an equal URI on each call.
 */
package cz.seltevex.sluzby.core.model.dao;

import android.net.Uri;

import com.google.gson.annotations.Expose;

public class ServiceHistory extends BaseSuggestData {

    public static final String ENDPOINT = "ServiceHistory";
    public static final Uri CONTENT_URI = buildUri(ENDPOINT);

    private static Uri buildUri(String... paths) {
        Uri.Builder builder = Uri.parse("content://cz.seltevex.sluzby.provider").buildUpon();
        for (String path : paths) {
            builder.appendPath(path);
        }
        return builder.build();
    }

    public static Uri getQueryUri() {
        Uri.Builder builder = Uri.parse("content://cz.seltevex.sluzby.provider").buildUpon();
        builder.appendPath(ENDPOINT);

        return builder.build();
    }

    public Long id;

    @Expose
    public long timestamp;

}
