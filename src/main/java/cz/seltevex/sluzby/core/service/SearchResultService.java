/*
 * Runs one search page request built from the intent's extras and folds the answer into the shared
 * SearchResultClient singleton. A result of type "firms" adds the items, attaches section headers
 * and updates the paging cursor. A result of type "message" stores only the text, and a response
 * with no result stores its exception. Every time the callback completes, a local broadcast
 * without extras tells listeners to read the singleton.
 */
package cz.seltevex.sluzby.core.service;

import android.app.IntentService;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import cz.seltevex.sluzby.core.R;
import cz.seltevex.sluzby.core.SluzbyApplication;
import cz.seltevex.sluzby.core.model.SearchResult;
import cz.seltevex.sluzby.core.model.Section;
import cz.seltevex.sluzby.core.ws.RestCallback;
import cz.seltevex.sluzby.core.ws.RestResponse;
import cz.seltevex.sluzby.core.ws.SearchResultClient;
import cz.seltevex.sluzby.core.ws.SluzbyRestClientAsynch;

import java.util.ArrayList;

public class SearchResultService extends IntentService {
    public static final String SEARCH_RESULT_BROADCAST = "cz.seltevex.sluzby.core.SEARCH_RESULT_BROADCAST";
    public static final String NEXT_PAGE = "NEXT_PAGE";
    public static final String WHAT = "WHAT";
    public static final String WHERE = "WHERE";
    public static final String IS_ARES = "IS_ARES";
    public static final String NEXT_PAGE_RESULT = "NEXT_PAGE_RESULT";
    public static final String NEXT_PAGE_SEARCH_RESULT = "NEXT_PAGE_SEARCH_RESULT";

    public SearchResultService() {
        super("SearchResultService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // A missing NEXT_PAGE extra becomes -1, which is passed unchanged to the search call.
        int nextPage = intent.getIntExtra(NEXT_PAGE, -1);
        final String what = intent.getStringExtra(WHAT);
        final String where = intent.getStringExtra(WHERE);
        boolean isAresSearch = intent.getBooleanExtra(IS_ARES, false);

        SluzbyRestClientAsynch sluzbyRestClientAsynch = new SluzbyRestClientAsynch();
        sluzbyRestClientAsynch.search(what, where, nextPage, new RestCallback<SearchResult.FirmsList>() {
            @Override
            public void onStarting() {

            }

            @Override
            public void onCompleted(RestResponse<SearchResult.FirmsList> response) {
                if (response != null && response.getResult() != null) {
                    if (response.getResult().resultType.equals("firms")) {
                        ArrayList<SearchResult> searchResults = response.getResult().firms;
                        // An empty page only sets the not-found message; the cursor fields below
                        // are still updated from this response.
                        if (searchResults.size() == 0) {
                            SearchResultClient.getInstance().message = SluzbyApplication.getContext().getString(R.string.error_not_found);
                        }

                        if (response.getResult().sections != null) {
                            // section.position indexes this page's list, not the accumulated one,
                            // and the sections are attached before the page is appended. For
                            // example, position 0 marks the first firm of this page.
                            for (Section section : response.getResult().sections) {
                                searchResults.get(section.position).section = section;
                            }
                        }

                        // Items are appended, so results from earlier pages stay in the list.
                        SearchResultClient.getInstance().searchResults.addAll(searchResults);
                        SearchResultClient.getInstance().nextPage = response.getResult().cursor.nextPage;
                        SearchResultClient.getInstance().itemsTotalCount = response.getResult().cursor.itemsCount;
                        // More results are offered only while the cursor reports a next page; a
                        // null nextPage ends paging.
                        SearchResultClient.getInstance().canGetMoreResults = response.getResult().cursor.nextPage != null;
                    } else if (response.getResult().resultType.equals("message")){
                        SearchResultClient.getInstance().message = response.getResult().message;
                    }

                } else if (response != null) {
                    // A response that arrived without a result keeps its exception in the
                    // singleton for listeners to show.
                    SearchResultClient.getInstance().setException(response.getException());
                }

                // The broadcast is sent even after the error branches, so listeners are told on
                // every completion and check the singleton to see what happened.
                Intent localIntent = new Intent(SEARCH_RESULT_BROADCAST);
                LocalBroadcastManager.getInstance(SearchResultService.this.getApplicationContext()).sendBroadcast(localIntent);
            }
        }, isAresSearch);
    }
}
