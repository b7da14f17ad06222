package cz.seltevex.sluzby.core.ws;

import android.net.Uri;
import android.text.TextUtils;

import com.google.gson.Gson;

import cz.msebera.android.httpclient.HttpEntity;
import cz.msebera.android.httpclient.entity.StringEntity;
import cz.seltevex.sluzby.core.PrefManager;
import cz.seltevex.sluzby.core.form.Form;
import cz.seltevex.sluzby.core.model.AccountToken;
import cz.seltevex.sluzby.core.model.FormMessage;
import cz.seltevex.sluzby.core.model.GroupedChoiceGroups;
import cz.seltevex.sluzby.core.model.Job;
import cz.seltevex.sluzby.core.model.MessageResponse;
import cz.seltevex.sluzby.core.utils.AccountManager;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Klient API sluzeb: zabezpecena volani (s obnovou tokenu), formulare, ucet.
 */
public class SluzbyRestClient extends RestClient {

    /** produkcni adresa API */
    private static final String API_URL = "https://api.sluzby.cz/v2";

    /**
     * Nastaveni adresy API (Java system property), napr. -Dsluzby.api.url=http://127.0.0.1:8080/v2.
     * Bez nastaveni zustava produkcni adresa a URL zapsane v kodu se nemeni.
     */
    private static final String API_URL_PROPERTY = "sluzby.api.url";

    /** adresy API zapsane v kodu aplikace, ktere nastaveni presmeruje */
    private static final String[] CODE_API_URLS = {
            API_URL, "https://api.catalog.example/v2", "https://api.service.example/v2" };

    /**
     * The base URL comes from getApiUrl when the client is constructed. toApiUrl reads the
     * property again on every request.
     */
    public SluzbyRestClient() {
        super(getApiUrl());
    }

    /**
     * Zakladni adresa API: nastaveni, jinak produkce.
     */
    private static String getApiUrl() {
        return System.getProperty(API_URL_PROPERTY, API_URL);
    }

    /**
     * Zda host patri API aplikace: nastavene adrese, bez nastaveni nektere z adres zapsanych v kodu.
     */
    public static boolean isApiHost(String host) {
        String apiUrl = System.getProperty(API_URL_PROPERTY);
        for (String url : apiUrl != null ? new String[] { apiUrl } : CODE_API_URLS) {
            // The comparison ignores case, and a null host never matches.
            if (Uri.parse(url).getHost().equalsIgnoreCase(host)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Presmeruje URL API zapsanou v kodu na nastavenou adresu; ostatni URL necha beze zmeny.
     */
    private static String toApiUrl(String url) {
        String apiUrl = System.getProperty(API_URL_PROPERTY);
        // Without the property, or with a null url, the url is returned unchanged.
        if (apiUrl != null && url != null) {
            for (String codeApiUrl : CODE_API_URLS) {
                if (url.startsWith(codeApiUrl)) {
                    return apiUrl + url.substring(codeApiUrl.length());
                }
            }
        }
        return url;
    }

    /**
     * Every asynchronous request through this client is redirected, including urls taken from
     * server responses such as detailUrl.
     */
    @Override
    public <T> void makeAsync(RequestType method, String url, RestCallback<T> callback, Class<T> resultType, HttpEntity entity) {
        super.makeAsync(method, toApiUrl(url), callback, resultType, entity);
    }

    /**
     * Synchronous requests are redirected the same way, so both paths follow the property.
     */
    @Override
    public <T> RestResponse makeRequestSync(String url, RestCallback<T> callback, RequestType requestType, HttpEntity entity, String lastModified, Class<T> resultType) {
        return super.makeRequestSync(toApiUrl(url), callback, requestType, entity, lastModified, resultType);
    }

    /**
     * URL definice formulare pro registraci firmy s danymi parametry.
     */
    public static String getFirmsFormUrl(String[] params) {
        // This is static, so it uses getApiUrl rather than baseUrl. The params are joined and then
        // encoded as one value, so {"a","b"} gives params=a%2Cb.
        return getApiUrl() + "/firms/form?params=" + Uri.encode(TextUtils.join(",", params));
    }

    /**
     * Prihlaseni: POST {username, password}, vraci token uctu.
     */
    public void getAccountToken(String username, String password, RestCallback<AccountToken> callback) {
        Map<String, Object> values = new HashMap<String, Object>();
        values.put("username", username);
        values.put("password", password);
        // The credentials travel in the JSON body, not in the URL.
        postAsync(baseUrl + "/account/token", callback, AccountToken.class, createJsonEntity(values));
    }

    public <T> void getSecuredAsync(String url, RestCallback<T> callback, Class<T> resultType, HttpEntity entity) {
        makeSecuredAsync(RequestType.GET, url, callback, resultType, entity);
    }

    public <T> void putSecuredAsync(String url, RestCallback<T> callback, Class<T> resultType, HttpEntity entity) {
        makeSecuredAsync(RequestType.PUT, url, callback, resultType, entity);
    }

    public <T> void deleteSecuredAsync(String url, RestCallback<T> callback, Class<T> resultType, HttpEntity entity) {
        makeSecuredAsync(RequestType.DELETE, url, callback, resultType, entity);
    }

    /**
     * Volani za prihlaseneho uzivatele. Je-li token neplatny, ziska nejdriv novy z ulozenych
     * prihlasovacich udaju a ulozi ho; RestClient pak posle hlavicku Authorization.
     * Bez prihlaseni probehne bezne volani (server odpovi 401).
     */
    protected <T> void makeSecuredAsync(final RequestType method, final String url, final RestCallback<T> callback, final Class<T> resultType, final HttpEntity entity) {
        // Only a logged-in user with an invalid token pays for an extra token request. Everyone
        // else goes straight through.
        if (!AccountManager.isAnyUserLogedIn() || AccountManager.isTokenValid()) {
            makeAsync(method, url, callback, resultType, entity);
            return;
        }

        // The token request uses plain postAsync, so it cannot re-enter makeSecuredAsync.
        getAccountToken(AccountManager.getUsername(), AccountManager.getPassword(), new RestCallback<AccountToken>() {
            @Override
            public void onStarting() {
            }

            @Override
            public void onCompleted(RestResponse<AccountToken> response) {
                if (response.isValid()) {
                    // The token is stored before the retry so that the retried request carries it.
                    AccountManager.saveToken(response.getResult());
                    makeAsync(method, url, callback, resultType, entity);
                } else {
                    // chyba ziskani tokenu je chybou celeho volani
                    RestResponse<T> restResponse = new RestResponse<T>();
                    restResponse.setException(response.getException());
                    // The caller's callback gets the original url with no result, only the
                    // exception from the token request.
                    restResponse.setUrl(url);
                    callback.onCompleted(restResponse);
                }
            }
        });
    }

    /**
     * Odesle hodnoty formulare jako JSON metodou formulare (vychozi POST) na jeho submitUrl.
     * Odpoved je FormMessage, u vicekrokoveho formulare JSON dalsiho kroku (getJsonData).
     */
    public void submitFormAsync(Form form, RestCallback<FormMessage> callback) {
        RequestType method = RequestType.POST;
        if (!TextUtils.isEmpty(form.getSubmitMethod())) {
            // Locale.US keeps the upper-casing independent of the device language. A method name
            // outside RequestType makes valueOf throw IllegalArgumentException.
            method = RequestType.valueOf(form.getSubmitMethod().toUpperCase(Locale.US));
        }
        HttpEntity entity = createJsonEntity(form.getValuesForPost());

        if (form.isSecured()) {
            makeSecuredAsync(method, form.getSubmitUrl(), callback, FormMessage.class, entity);
        } else {
            makeAsync(method, form.getSubmitUrl(), callback, FormMessage.class, entity);
        }
    }

    public void fetchGroupsFromUrl(String url, RestCallback<GroupedChoiceGroups> callback) {
        getAsync(url, callback, GroupedChoiceGroups.class);
    }

    /**
     * Detail zakazky; ulozeny klic zakazky (z formulare klice) odemyka kontakt.
     */
    public void getJobDetails(Job job, RestCallback<Job> callback) {
        String url = job.detailUrl;
        if (TextUtils.isEmpty(url)) {
            url = baseUrl + "/commissions/" + job.id;
        }
        String key = PrefManager.getJobKey(job.id);
        if (!TextUtils.isEmpty(key)) {
            // The key is appended with & when the url already has a query. For example,
            // .../commissions/12?x=1 becomes .../commissions/12?x=1&key=abc.
            url = url + (url.contains("?") ? "&" : "?") + "key=" + Uri.encode(key);
        }
        getSecuredAsync(url, callback, Job.class, null);
    }

    /**
     * Prihlaseni heslem firmy k uprave udaju; v JSON odpovedi je "url" editace.
     */
    public void loginForFirmDetails(int sluzbyId, String password, RestCallback<Void> callback) {
        Map<String, Object> values = new HashMap<String, Object>();
        values.put("password", password);
        postAsync(baseUrl + "/firms/" + sluzbyId + "/login", callback, Void.class, createJsonEntity(values));
    }

    public void sendForgottenPassword(int sluzbyId, RestCallback<MessageResponse> callback) {
        // The body is an empty JSON object, {}.
        postAsync(baseUrl + "/firms/" + sluzbyId + "/password/reset", callback, MessageResponse.class, createJsonEntity(new HashMap<String, Object>()));
    }

    /**
     * JSON telo pozadavku (UTF-8, application/json).
     */
    protected HttpEntity createJsonEntity(Map<String, Object> values) {
        // A new Gson instance is created on each call. The body is always UTF-8, matching the
        // declared charset.
        StringEntity entity = new StringEntity(new Gson().toJson(values), "UTF-8");
        entity.setContentType("application/json; charset=utf-8");
        return entity;
    }
}
