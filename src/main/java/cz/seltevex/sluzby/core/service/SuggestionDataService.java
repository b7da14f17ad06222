/*
 * Refreshes the locally stored suggestion lists, first localities and then categories, from the
 * REST client, whose calls return their responses directly. For each list, a valid response that
 * is not 304 and holds at least one item replaces the whole table. Inside a single database
 * transaction, every existing row of that type is deleted and each received item is tagged and
 * saved. A 304, empty or null result leaves the stored rows as they are, and an invalid response
 * only prints its exception.
 */
package cz.seltevex.sluzby.core.service;

import static java.net.HttpURLConnection.HTTP_NOT_MODIFIED;

import android.app.IntentService;
import android.content.Intent;

import com.raizlabs.android.dbflow.config.FlowManager;
import com.raizlabs.android.dbflow.sql.language.Delete;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;
import com.raizlabs.android.dbflow.structure.database.transaction.ITransaction;

import cz.seltevex.sluzby.core.database.AppDatabase;
import cz.seltevex.sluzby.core.model.dao.BaseSuggestData;
import cz.seltevex.sluzby.core.model.dao.Category;
import cz.seltevex.sluzby.core.model.dao.CategorySuggestions;
import cz.seltevex.sluzby.core.model.dao.Locality;
import cz.seltevex.sluzby.core.model.dao.LocalitySuggestions;
import cz.seltevex.sluzby.core.utils.Strings;
import cz.seltevex.sluzby.core.ws.RestResponse;
import cz.seltevex.sluzby.core.ws.SluzbyRestClientAsynch;

public class SuggestionDataService extends IntentService {

    public SuggestionDataService() {
        super("SuggestionDataService");
    }

    @Override
    protected void onHandleIntent(Intent workIntent) {
        // One client serves both requests, and a failed locality fetch does not stop the category
        // fetch that follows.
        final SluzbyRestClientAsynch restClient = new SluzbyRestClientAsynch();
        saveLocality(restClient);
        saveCategory(restClient);
    }

    private void saveLocality(SluzbyRestClientAsynch restClient) {
        final RestResponse<LocalitySuggestions> response = restClient.getLocalities();
        if(response.isValid()) {
            // HTTP 304 means the server has nothing newer, so the stored localities are kept.
            if(response.getStatusCode() != HTTP_NOT_MODIFIED && response.getResult() != null && response.getResult().suggestions != null && response.getResult().suggestions.size() != 0) {
                FlowManager.getDatabase(AppDatabase.class).executeTransaction(new ITransaction() {
                    @Override
                    public void execute(DatabaseWrapper databaseWrapper) {
                        // The delete and all the saves run inside the same transaction, so readers
                        // do not see the table cleared but only partly refilled if saving fails
                        // partway.
                        new Delete().from(Locality.class).execute();
                        for (Locality locality: response.getResult().suggestions){
                            // Marks each row as a region suggestion so it is set apart from
                            // category suggestions built on the same base type.
                            locality.setSuggestDataType(BaseSuggestData.SuggestDataType.REGION_SUGGEST);
                            // Stores the title as processed by Strings.prepareForSearch in its own
                            // field, which is used for search.
                            locality.setTitleForSearch(Strings.prepareForSearch(locality.getTitle()));
                            FlowManager.getModelAdapter(Locality.class).save(locality);
                        }
                    }
                });
            }
        } else {
            response.getException().printStackTrace();
        }
    }

    private void saveCategory(SluzbyRestClientAsynch restClient) {
        final RestResponse<CategorySuggestions> response = restClient.getCategory();
        if(response.isValid()) {
            // The same rules as for localities: keep the old categories on a 304 or an empty list.
            if(response.getStatusCode() != HTTP_NOT_MODIFIED && response.getResult() != null && response.getResult().suggestions != null && response.getResult().suggestions.size() != 0) {
                FlowManager.getDatabase(AppDatabase.class).executeTransaction(new ITransaction() {
                    @Override
                    public void execute(DatabaseWrapper databaseWrapper) {
                        new Delete().from(Category.class).execute();
                        for (Category category: response.getResult().suggestions){
                            // Each category is marked as a service suggestion and passed through
                            // initForDb before it is saved.
                            category.setSuggestDataType(BaseSuggestData.SuggestDataType.SERVICE_SUGGEST);
                            category.initForDb();
                            FlowManager.getModelAdapter(Category.class).save(category);
                        }
                    }
                });
            }
        } else {
            response.getException().printStackTrace();
        }
    }
}
