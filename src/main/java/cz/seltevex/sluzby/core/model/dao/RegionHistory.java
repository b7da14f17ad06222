/*
 * Region search-history entry: a suggestion with a nullable id and a Gson-exposed timestamp that
 * defaults to 0. It also offers content URIs built from the provider authority with the
 * RegionHistory path appended.
 */
package cz.seltevex.sluzby.core.model.dao;

import android.net.Uri;

import com.google.gson.annotations.Expose;

public class RegionHistory extends BaseSuggestData {
    public static final String ENDPOINT = "RegionHistory";

    public static final Uri CONTENT_URI = buildUri(ENDPOINT);


    /**
     * Appends each segment in order after the authority.
     */
    private static Uri buildUri(String... paths) {
        Uri.Builder builder = Uri.parse("content://cz.seltevex.sluzby.provider").buildUpon();
        for (String path : paths) {
            builder.appendPath(path);
        }
        return builder.build();
    }

    /**
     * Builds the same URI as CONTENT_URI, but anew on each call.
     */
    public static Uri getQueryUri() {
        Uri.Builder builder = Uri.parse("content://cz.seltevex.sluzby.provider").buildUpon();
        builder.appendPath(ENDPOINT);
        return builder.build();
    }


    public Long id;
    @Expose
    public long timestamp;
    public RegionHistory(){
        super();
    }
    public RegionHistory(String title) {
        super(title);
    }
}
