/*
 * Records past searches as pairs of a category and a locality, keeping at most one row per pair
 * through saveHistory. saveHistory first looks for a stored row matching the given pair, choosing
 * the match rule by which parts are null. It then either refreshes that row's timestamp or builds
 * a new row, and writes the result through the DBFlow adapter. Column names come from
 * SearchHistory_Table, and the content URIs address the same records through the app's provider.
 */
package cz.seltevex.sluzby.core.model.dao;

import android.net.Uri;

import com.google.gson.annotations.Expose;
import com.raizlabs.android.dbflow.config.FlowManager;
import com.raizlabs.android.dbflow.sql.language.SQLite;

public class SearchHistory {

    public static final String ENDPOINT = "SearchHistory";
    /**
     * Built once when the class loads; getQueryUri builds an equal URI anew on each call.
     */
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
    public String categoryTitle;

    @Expose
    public String categoryValue;

    @Expose
    public String localityTitle;

    @Expose
    public String localityValue;

    @Expose
    public long timestamp;

    @Expose
    BaseSuggestData.SuggestDataType type;

    public void saveHistory(){
    }

    public static void saveHistory(String searchText, BaseSuggestData.SuggestDataType searchType){
        // The free text becomes a category with no locality, so the lookup below takes one of the
        // no-locality branches.
        Category category = new Category(searchText);

        saveHistory(category, null, searchType);
    }

    public static void saveHistory(Category category, Locality locality) {
        saveHistory(category, locality, null);
    }

    public static void saveHistory(Category category, Locality locality, BaseSuggestData.SuggestDataType searchType){
        SearchHistory history = null;

        // With no category the match is by locality value alone, so locality must be non-null here
        // or this dereference fails.
        if(category == null){
            history = SQLite.select().from(SearchHistory.class)
                    .where(SearchHistory_Table.category_value.isNull())
                    .and(SearchHistory_Table.locality_value.eq(locality.value))
                    .querySingle();

        }else if(category.value == null){
            // A category without a value is matched by its title, and only against rows that store
            // no locality.
            history = SQLite.select().from(SearchHistory.class)
                    .where(SearchHistory_Table.category_title.eq(category.title))
                    .and(SearchHistory_Table.locality_value.isNull())
                    .querySingle();

        }else if(locality == null) {
            // A valued category with no locality matches rows whose locality value is NULL,
            // keeping it apart from the same category paired with a place.
            history = SQLite.select().from(SearchHistory.class)
                    .where(SearchHistory_Table.category_value.eq(category.value))
                    .and(SearchHistory_Table.locality_value.isNull())
                    .querySingle();

        } else {
            history = SQLite.select().from(SearchHistory.class)
                    .where(SearchHistory_Table.category_value.eq(category.value))
                    .and(SearchHistory_Table.locality_value.eq(locality.value))
                    .querySingle();

        }

        // A reused row only gets a new timestamp; its titles and type stay as first stored.
        if(history != null) {
            history.timestamp = System.currentTimeMillis();
        } else {
            history = new SearchHistory(category, locality, searchType);
        }
        // The reused row still carries the id loaded from the table, so saving it keeps the same
        // row instead of adding a duplicate.
        FlowManager.getModelAdapter(SearchHistory.class).save(history);
    }


    public SearchHistory() {

    }

    /**
     * For REGION_ANYWHERE and both FULLTEXT types the locality is dropped even when given. For
     * other types, or a null type, it is stored; for example a category search with no type keeps
     * both the locality title and value.
     */
    private SearchHistory(Category category, Locality locality, BaseSuggestData.SuggestDataType searchType) {
        if(category != null) {
            categoryTitle = category.title;
            categoryValue = category.value;
        }

        if(searchType != null) {
            switch (searchType){
                case REGION_ANYWHERE:
                case FULLTEXT_HISTORY:
                case FULLTEXT_SUGGEST:
                    //nothing to store
                    break;
                default:
                    if(locality != null){
                        localityTitle = locality.title;
                        localityValue = locality.value;
                    }
            }
        } else if(locality != null){
            localityTitle = locality.title;
            localityValue = locality.value;
        }
        type = searchType;

        timestamp = System.currentTimeMillis();

    }

    /**
     * Loads no rows; the count over the whole table is enough to answer.
     */
    public static boolean hasAnyHistory(){
        return SQLite.select().from(SearchHistory.class).count() > 0;
    }
}
