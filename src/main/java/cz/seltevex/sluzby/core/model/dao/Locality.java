/*
 * Locality suggestion row with a nullable Long id, plus content URIs made from the provider
 * authority with the Locality path appended.
 */
package cz.seltevex.sluzby.core.model.dao;

import android.net.Uri;

public class Locality extends BaseSuggestData {

    public static final String ENDPOINT = "Locality";

    public static final Uri CONTENT_URI = buildUri(ENDPOINT);


    /**
     * Appends each segment in order, so buildUri("Locality") gives the authority followed by
     * /Locality.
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

    /**
     * Maps to the _id primary-key column, null until assigned.
     */
    public Long id;

    public Locality(String title) {
        super(title);
    }

    public Locality() {
    }
}
