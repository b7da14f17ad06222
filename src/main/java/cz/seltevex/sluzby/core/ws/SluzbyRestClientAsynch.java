package cz.seltevex.sluzby.core.ws;

import android.net.Uri;
import android.text.TextUtils;

import cz.seltevex.sluzby.core.model.Commission;
import cz.seltevex.sluzby.core.model.SearchResult;
import cz.seltevex.sluzby.core.model.SearchResultDetail;
import cz.seltevex.sluzby.core.model.SimpleFirm;
import cz.seltevex.sluzby.core.model.ares.AresData;
import cz.seltevex.sluzby.core.model.dao.CategorySuggestions;
import cz.seltevex.sluzby.core.model.dao.LocalitySuggestions;

/**
 * Volani katalogu: vyhledavani, naseptavac, oblibene firmy, zakazky, ARES.
 */
public class SluzbyRestClientAsynch extends SluzbyRestClient {

    /**
     * Jedna stranka vysledku hledani. Volano z vlakna IntentService (SearchResultService), proto
     * synchronne: onStarting a onCompleted probehnou na volajicim vlakne.
     *
     * @param what     hodnota kategorie nebo text pro fulltext
     * @param where    hodnota lokality, "nearby" podle GPS, nebo null
     * @param nextPage stranka, -1 = prvni
     * @param isAres   hledani v registru ARES (fulltext / ICO)
     */
    public void search(String what, String where, int nextPage, RestCallback<SearchResult.FirmsList> callback, boolean isAres) {
        // appendQueryParameter encodes the values, so what and where are passed raw.
        Uri.Builder builder = Uri.parse(baseUrl + "/firms").buildUpon();
        if (!TextUtils.isEmpty(what)) {
            builder.appendQueryParameter("what", what);
        }
        if (!TextUtils.isEmpty(where)) {
            builder.appendQueryParameter("where", where);
        }
        // -1 leaves out page, which the server takes as the first page.
        if (nextPage != -1) {
            builder.appendQueryParameter("page", String.valueOf(nextPage));
        }
        // ares is always sent, as either 1 or 0.
        builder.appendQueryParameter("ares", isAres ? "1" : "0");

        // This blocks the calling thread between onStarting and onCompleted, so it must not run on
        // the main thread.
        callback.onStarting();
        RestResponse<SearchResult.FirmsList> response = makeRequestSync(builder.build().toString(), callback, RequestType.GET, null, null, SearchResult.FirmsList.class);
        callback.onCompleted(response);
    }

    /**
     * Synchronne (vlakno sluzby); 304 vraci ulozena data.
     */
    public RestResponse<LocalitySuggestions> getLocalities() {
        // There is no callback here; the result comes back only as the return value.
        return makeRequestSync(baseUrl + "/suggestions/localities", null, RequestType.GET, null, null, LocalitySuggestions.class);
    }

    /**
     * Synchronne (vlakno sluzby); 304 vraci ulozena data.
     */
    public RestResponse<CategorySuggestions> getCategory() {
        return makeRequestSync(baseUrl + "/suggestions/categories", null, RequestType.GET, null, null, CategorySuggestions.class);
    }

    public void getFavoriteFirms(RestCallback<SimpleFirm.FirmList> callback) {
        getSecuredAsync(baseUrl + "/account/favourites", callback, SimpleFirm.FirmList.class, null);
    }

    public void addFavoriteFirm(int firmId, RestCallback<Void> callback) {
        putSecuredAsync(baseUrl + "/account/favourites/" + firmId, callback, Void.class, null);
    }

    public void deleteFavoriteFirm(int firmId, RestCallback<Void> callback) {
        deleteSecuredAsync(baseUrl + "/account/favourites/" + firmId, callback, Void.class, null);
    }

    /**
     * Detail firmy z odkazu (detailUrl), jinak podle id; zabezpecene, protoze isFavourite a isOwned
     * zavisi na prihlasenem uzivateli.
     */
    public void getFirmDetail(SearchResult firm, RestCallback<SearchResultDetail> callback) {
        // A detailUrl from the server is used as is, although toApiUrl still redirects its host.
        getSecuredAsync(firm.detailUrl != null ? firm.detailUrl : baseUrl + "/firms/" + firm.sluzbyId, callback, SearchResultDetail.class, null);
    }

    /**
     * Zakazky podle filtru; prazdny filtr se neposila.
     */
    public void getCommissions(String category, String locality, Integer nextPage, RestCallback<Commission> callback) {
        Uri.Builder builder = Uri.parse(baseUrl + "/commissions").buildUpon();
        if (!TextUtils.isEmpty(category)) {
            builder.appendQueryParameter("category", category);
        }
        if (!TextUtils.isEmpty(locality)) {
            builder.appendQueryParameter("locality", locality);
        }
        // Here null means the first page, unlike the -1 used by search.
        if (nextPage != null) {
            builder.appendQueryParameter("page", String.valueOf(nextPage));
        }
        getAsync(builder.build().toString(), callback, Commission.class);
    }

    /**
     * Zakazky z URL serveru (napr. zakazky firmy).
     */
    public void getCommissions(String url, RestCallback<Commission> callback) {
        getAsync(url, callback, Commission.class);
    }

    /**
     * Udaje z obchodniho rejstriku podle ICO.
     */
    public void getBusinessRegisterData(String id, RestCallback<AresData> callback) {
        // The ICO is encoded as one path segment, so a slash or space in it cannot change the
        // path.
        getAsync(baseUrl + "/ares/" + Uri.encode(id), callback, AresData.class);
    }
}
