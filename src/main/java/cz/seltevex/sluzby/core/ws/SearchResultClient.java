package cz.seltevex.sluzby.core.ws;

import android.app.Activity;
import android.content.Intent;

import cz.seltevex.sluzby.core.model.SearchResult;
import cz.seltevex.sluzby.core.model.dao.BaseSuggestData;
import cz.seltevex.sluzby.core.model.dao.Category;
import cz.seltevex.sluzby.core.model.dao.Locality;
import cz.seltevex.sluzby.core.service.SearchResultService;
import cz.seltevex.sluzby.core.ws.Exceptions.RestError;

import java.util.ArrayList;

/**
 * Stav aktualniho hledani (singleton). Stranky nacita SearchResultService, ktery vysledky pridava
 * sem a posle SEARCH_RESULT_BROADCAST.
 */
public class SearchResultClient {

    /**
     * Lazy singleton. getInstance is synchronized, so two threads cannot create two instances.
     */
    private static SearchResultClient instance;

    /** nactene vysledky vsech stranek; seznam se nemeni, jen se maze a doplnuje */
    public ArrayList<SearchResult> searchResults = new ArrayList<SearchResult>();
    public String message;
    /** dalsi stranka podle kurzoru, null = zadna */
    public Integer nextPage;
    /**
     * An Integer that starts at 0 and is reset to 0, never null.
     */
    public Integer itemsTotalCount = 0;
    public boolean canGetMoreResults;

    private RestError exception;

    /** hledani uz bylo spusteno (prvni stranka vyzadana) */
    private boolean isSearchStarted;
    /** posledni vyzadana stranka, aby se stejna stranka nestahovala dvakrat */
    private Integer requestedPage;

    public static synchronized SearchResultClient getInstance() {
        if (instance == null) {
            instance = new SearchResultClient();
        }
        return instance;
    }

    public RestError getException() {
        return exception;
    }

    /**
     * Po chybe lze stejnou stranku vyzadat znovu.
     */
    public void setException(RestError exception) {
        this.exception = exception;
        requestedPage = null;
    }

    /**
     * Smaze vysledky pred novym hledanim.
     */
    public void deleteSearchResults() {
        searchResults.clear();
        message = null;
        nextPage = null;
        itemsTotalCount = 0;
        canGetMoreResults = false;
        exception = null;
        isSearchStarted = false;
        // isSearchStarted false with an empty list makes the next call request the first page.
        requestedPage = null;
    }

    /**
     * Spusti nacteni dalsi stranky (pri prvnim volani po deleteSearchResults prvni stranky) hledani
     * z intentu aktivity vysledku: "what" + "or" (fulltext, hledani i v ARES), "category",
     * "locality", "where_type". Dokud stranka nedorazi, dalsi volani nic nedelaji.
     */
    public synchronized void getMoreSearchResults(Activity activity) {
        // The first page is requested whatever the paging state. Later pages need
        // canGetMoreResults, a known nextPage, and a page not already requested. The method is
        // synchronized so the check and the marking happen together.
        boolean isFirstPage = !isSearchStarted && searchResults.isEmpty();
        if (!isFirstPage && (!canGetMoreResults || nextPage == null || nextPage.equals(requestedPage))) {
            return;
        }
        isSearchStarted = true;
        // The page is marked before the service starts, so repeated calls return early until
        // nextPage moves on or setException clears the mark.
        requestedPage = nextPage;
        exception = null;

        Intent intent = activity.getIntent();
        boolean isFulltext = intent.getBooleanExtra("or", false);
        Category category = (Category) intent.getSerializableExtra("category");
        Locality locality = (Locality) intent.getSerializableExtra("locality");

        String what = intent.getStringExtra("what");
        // Without fulltext, a chosen category replaces the typed text.
        if (!isFulltext && category != null) {
            what = category.getValue();
        }

        String where = null;
        // An explicit locality wins. The nearby region type is sent as "nearby", and otherwise no
        // place filter is sent.
        if (locality != null && locality.getValue() != null) {
            where = locality.getValue();
        } else if (intent.getSerializableExtra("where_type") == BaseSuggestData.SuggestDataType.REGION_NEARBY) {
            where = "nearby";
        }

        Intent serviceIntent = new Intent(activity, SearchResultService.class);
        serviceIntent.putExtra(SearchResultService.WHAT, what);
        serviceIntent.putExtra(SearchResultService.WHERE, where);
        serviceIntent.putExtra(SearchResultService.IS_ARES, isFulltext);
        // Without this extra the service loads the first page.
        if (nextPage != null) {
            serviceIntent.putExtra(SearchResultService.NEXT_PAGE, nextPage.intValue());
        }
        activity.startService(serviceIntent);
    }
}
