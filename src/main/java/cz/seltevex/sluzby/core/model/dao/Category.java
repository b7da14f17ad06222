/*
 * Category suggestion row with a nullable Long id, plus content URIs made from the provider
 * authority with the Category path appended.
 */
package cz.seltevex.sluzby.core.model.dao;

import android.net.Uri;

public class Category extends BaseSuggestData {

    public static final String ENDPOINT = "Category";

    public static final Uri CONTENT_URI = buildUri(ENDPOINT);


    /**
     * Appends each segment in order, so buildUri("Category") gives the authority followed by
     * /Category.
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
     * Maps to the _id primary-key column and stays null until assigned or loaded.
     */
    public Long id;

    public Category(String title) {
        super(title);
    }

    public Category() {

    }
}
