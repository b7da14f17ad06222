/*
 * Static helpers store app state in one private SharedPreferences file, fetching it each time
 * through SluzbyApplication.getContext(), so none may run before the application's onCreate has
 * stored that context. Some values use fixed keys: GPS, nearby locality, commission filter, remote
 * config texts, counters and firm id. Others build a key from a base key, "_" and a URL or job id,
 * so each endpoint or job gets its own entry. Writers mix commit(), which blocks until the write
 * is stored, with apply(), which writes in the background. Reads return "", 0, false or -1 when
 * nothing is stored.
 */
package cz.seltevex.sluzby.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import cz.seltevex.sluzby.core.model.LocalityResponse;
import cz.seltevex.sluzby.core.model.MobileAppConfig;
import cz.seltevex.sluzby.core.model.dao.Category;
import cz.seltevex.sluzby.core.model.dao.Locality;

@SuppressWarnings({"UnusedDeclaration"})
public class PrefManager {

    // Name of the preferences file every method here uses; clear() wipes all of it, while the push
    // message kept by SluzbyApplication lives in the default preferences file and is not affected.
    private static String PROP_SETTINGS_PREF_NAME = "prop_sluzby";
    // Prefix for per-URL last-modified values; unlike the header and cache prefixes, the full URL
    // including its query string is appended.
    private static String PROP_LAST_MODIFIED_WS = "prop_last_modified_ws";
    private static String PROP_IS_FIRST_INIT = "prop_is_first_init";
    private static String PROP_GPS = "prop_gps";
    // Prefixes for header and cache strings; the URL's query string is cut off first, so all query
    // variants of one endpoint share one entry.
    private static String PROP_HEADER = "prop_header";
    private static String PROP_CACHE = "prop_cache";
    private static String PROP_JOB = "prop_job";
    private static String PROP_NEARBY_LOCALITY_TITLE = "prop_nearby_locality_title";
    private static String PROP_NEARBY_LOCALITY_NAME = "prop_nearby_locality_name";
    private static String PROP_NEARBY_LOCALITY_UID = "prop_nearby_locality_uid";

    // Commission filter pairs; the getters treat an empty UID as no filter and then ignore the
    // stored title.
    private static String PROP_COMMISSION_LOCALITY_UID = "prop_commission_locality_uid";
    private static String PROP_COMMISSION_LOCALITY_TITLE = "prop_commission_locality_title";
    private static String PROP_COMMISSION_CATEGORY_UID = "prop_commission_category_uid";
    private static String PROP_COMMISSION_CATEGORY_TITLE = "prop_commission_category_title";

    private static String PROP_CONFIG_HOME_ACTION = "prop_config_home_action";
    private static String PROP_CONFIG_HOME_TEXT = "prop_config_home_text";
    private static String PROP_CONFIG_HOME_URL = "prop_config_home_url";
    private static String PROP_CONFIG_SEARCH_ACTION = "prop_config_search_action";
    private static String PROP_CONFIG_SEARCH_TEXT = "prop_config_search_text";
    private static String PROP_CONFIG_SEARCH_URL = "prop_config_search_url";
    private static String PROP_CONFIG_COMMISSION_LOGIN_TEXT = "prop_config_commission_login_text";

    // Counters start at 0 when never written.
    private static String PROP_LAUNCH_COUNT = "prop_launch_count";
    private static String PROP_SEARCH_COUNT = "prop_search_count";

    // Default -1 means no firm id has been saved.
    private static String PROP_FIRM_ID = "prop_firm_id";
    private static final String PROP_CONFIG_URL = "prop_config_url";

    // The key is the base key, "_" and the url as given, so "list?page=1" and "list?page=2" keep
    // separate values; returns "" if none is stored.
    public static String getLastModifiedWS(String url) {
        SharedPreferences prefs = SluzbyApplication.getContext().getSharedPreferences(PROP_SETTINGS_PREF_NAME, Context.MODE_PRIVATE);
        return prefs.getString(PROP_LAST_MODIFIED_WS + "_" + url, "");
    }

    // commit() writes synchronously, so the value is stored before the call returns.
    public static void setLastModifiedWS(String url, String value) {
        SharedPreferences prefs = SluzbyApplication.getContext().getSharedPreferences(PROP_SETTINGS_PREF_NAME, Context.MODE_PRIVATE);
        prefs.edit().putString(PROP_LAST_MODIFIED_WS + "_" + url, value).commit();
    }

    // Returns false until setFirstInit() has run; only clear() resets it.
    public static Boolean isFirstInit() {
        SharedPreferences prefs = SluzbyApplication.getContext().getSharedPreferences(PROP_SETTINGS_PREF_NAME, Context.MODE_PRIVATE);
        return prefs.getBoolean(PROP_IS_FIRST_INIT, false);
    }

    public static void setFirstInit() {
        SharedPreferences prefs = SluzbyApplication.getContext().getSharedPreferences(PROP_SETTINGS_PREF_NAME, Context.MODE_PRIVATE);
        prefs.edit().putBoolean(PROP_IS_FIRST_INIT, true).commit();
    }

    public static String getGPS() {
        SharedPreferences prefs = SluzbyApplication.getContext().getSharedPreferences(PROP_SETTINGS_PREF_NAME, Context.MODE_PRIVATE);
        return prefs.getString(PROP_GPS, "");
    }

    public static void setGPS(String gps) {
        SharedPreferences prefs = SluzbyApplication.getContext().getSharedPreferences(PROP_SETTINGS_PREF_NAME, Context.MODE_PRIVATE);
        prefs.edit().putString(PROP_GPS, gps).commit();
    }

    // Stores name, title and uid in one apply(); getLocality() reads back only title and uid, so
    // the name is not part of its result.
    public static void setLocality(LocalityResponse selectedLocalityResponse) {
        SharedPreferences.Editor editor = SluzbyApplication.getContext().getSharedPreferences(PROP_SETTINGS_PREF_NAME, Context.MODE_PRIVATE).edit();

        editor.putString(PROP_NEARBY_LOCALITY_NAME, selectedLocalityResponse.name)
                .putString(PROP_NEARBY_LOCALITY_TITLE, selectedLocalityResponse.title)
                .putString(PROP_NEARBY_LOCALITY_UID, selectedLocalityResponse.uid)
                .apply();
    }

    // Always returns a new Locality, with empty title and value when nothing was stored, unlike
    // getCommissionFilterLocality(), which returns null in that case.
    public static Locality getLocality() {
        Locality locality = new Locality();
        locality.setTitle(SluzbyApplication.getContext().getSharedPreferences(PROP_SETTINGS_PREF_NAME, Context.MODE_PRIVATE).getString(PROP_NEARBY_LOCALITY_TITLE, ""));
        locality.setValue(SluzbyApplication.getContext().getSharedPreferences(PROP_SETTINGS_PREF_NAME, Context.MODE_PRIVATE).getString(PROP_NEARBY_LOCALITY_UID, ""));
        return locality;
    }

    // The key uses only the text before the first '?': "api/list?page=2" gives
    // "prop_header_api/list"; a null url throws NullPointerException.
    public static void setHeader(String header, String url) {
        String urlWithoutQuery = url.split("\\?")[0];
        String key = PROP_HEADER + "_" + urlWithoutQuery;

        SluzbyApplication.getContext().getSharedPreferences(PROP_SETTINGS_PREF_NAME, Context.MODE_PRIVATE).edit().putString(key, header).commit();
    }

    public static String getHeader(String url) {
        String urlWithoutQuery = url.split("\\?")[0];
        String key = PROP_HEADER + "_" + urlWithoutQuery;
        return SluzbyApplication.getContext().getSharedPreferences(PROP_SETTINGS_PREF_NAME, Context.MODE_PRIVATE).getString(key, "");
    }

    // Same key scheme as setHeader, so one cached string is shared by every query variant of an
    // endpoint and the last write wins.
    public static void setCache(String cache, String url) {
        String urlWithoutQuery = url.split("\\?")[0];
        String key = PROP_CACHE + "_" + urlWithoutQuery;
        SluzbyApplication.getContext().getSharedPreferences(PROP_SETTINGS_PREF_NAME, Context.MODE_PRIVATE).edit().putString(key, cache).commit();
    }

    public static String getCache(String url) {
        String urlWithoutQuery = url.split("\\?")[0];
        String key = PROP_CACHE + "_" + urlWithoutQuery;
        return SluzbyApplication.getContext().getSharedPreferences(PROP_SETTINGS_PREF_NAME, Context.MODE_PRIVATE).getString(key, "");
    }

    // One entry per job id: jobId "7" maps to key "prop_job_7"; getJobKey returns "" for an id
    // never stored.
    public static void setJobKey(String jobId, String jobKey) {
        String key = PROP_JOB + "_" + jobId;
        SluzbyApplication.getContext().getSharedPreferences(PROP_SETTINGS_PREF_NAME, Context.MODE_PRIVATE).edit().putString(key, jobKey).commit();
    }

    public static String getJobKey(String jobId) {
        String key = PROP_JOB + "_" + jobId;
        return SluzbyApplication.getContext().getSharedPreferences(PROP_SETTINGS_PREF_NAME, Context.MODE_PRIVATE).getString(key, "");
    }

    // A null argument leaves that pair's stored values as they were, so passing only a category
    // keeps the previous locality; both pairs go out in a single apply().
    public static void setCommissionFilter(Category category, Locality locality) {
        SharedPreferences.Editor editor = SluzbyApplication.getContext().getSharedPreferences(PROP_SETTINGS_PREF_NAME, Context.MODE_PRIVATE).edit();
        if (locality != null) editor.putString(PROP_COMMISSION_LOCALITY_TITLE, locality.getTitle())
                .putString(PROP_COMMISSION_LOCALITY_UID, locality.getValue());
        if (category != null) editor.putString(PROP_COMMISSION_CATEGORY_TITLE, category.getTitle())
                .putString(PROP_COMMISSION_CATEGORY_UID, category.getValue());
        editor.apply();
    }

    // Returns null when the stored UID is missing or empty, which is also the state clearFilter()
    // leaves; otherwise a Locality with the stored title and UID.
    public static Locality getCommissionFilterLocality() {
        Locality locality;
        String uid = SluzbyApplication.getContext().getSharedPreferences(PROP_SETTINGS_PREF_NAME, Context.MODE_PRIVATE).getString(PROP_COMMISSION_LOCALITY_UID, "");
        if (!TextUtils.isEmpty(uid)) {
            locality = new Locality();
            locality.setTitle(SluzbyApplication.getContext().getSharedPreferences(PROP_SETTINGS_PREF_NAME, Context.MODE_PRIVATE).getString(PROP_COMMISSION_LOCALITY_TITLE, ""));
            locality.setValue(uid);
        } else {
            locality = null;
        }
        return locality;
    }

    // Same rule as getCommissionFilterLocality, applied to the category pair.
    public static Category getCommissionFilterCategory() {
        Category category;
        String uid = SluzbyApplication.getContext().getSharedPreferences(PROP_SETTINGS_PREF_NAME, Context.MODE_PRIVATE).getString(PROP_COMMISSION_CATEGORY_UID, "");
        if (!TextUtils.isEmpty(uid)) {
            category = new Category();
            category.setTitle(SluzbyApplication.getContext().getSharedPreferences(PROP_SETTINGS_PREF_NAME, Context.MODE_PRIVATE).getString(PROP_COMMISSION_CATEGORY_TITLE, ""));
            category.setValue(uid);
        } else {
            category = null;
        }
        return category;
    }

    // Writes empty strings instead of removing keys; the filter getters read an empty UID as unset
    // and return null.
    public static void clearFilter() {
        SharedPreferences.Editor editor = SluzbyApplication.getContext().getSharedPreferences(PROP_SETTINGS_PREF_NAME, Context.MODE_PRIVATE).edit();

        editor.putString(PROP_COMMISSION_LOCALITY_TITLE, "")
                .putString(PROP_COMMISSION_LOCALITY_UID, "")
                .putString(PROP_COMMISSION_CATEGORY_TITLE, "")
                .putString(PROP_COMMISSION_CATEGORY_UID, "")
                .apply();
    }

    // Copies seven config strings in one apply(); of these, getCommissionLoginText() reads back
    // the login text.
    public static void saveConfig(MobileAppConfig config) {
        SharedPreferences.Editor editor = SluzbyApplication.getContext().getSharedPreferences(PROP_SETTINGS_PREF_NAME, Context.MODE_PRIVATE).edit();

        editor.putString(PROP_CONFIG_HOME_ACTION, config.homePromoApiAction)
                .putString(PROP_CONFIG_HOME_TEXT, config.homePromoText)
                .putString(PROP_CONFIG_HOME_URL, config.homePromoUrl)
                .putString(PROP_CONFIG_SEARCH_ACTION, config.searchingPromoApiAction)
                .putString(PROP_CONFIG_SEARCH_TEXT, config.searchingPromoText)
                .putString(PROP_CONFIG_SEARCH_URL, config.searchingPromoUrl)
                .putString(PROP_CONFIG_COMMISSION_LOGIN_TEXT, config.commissionLoginInfoText)
                .apply();
    }

    // Reads the stored count, 0 if none, adds one and stores it with apply(); on a fresh install
    // the first call stores 1.
    public static void incrementLaunchCount() {
        int launchCount = getLaunchCount();
        launchCount++;
        SharedPreferences prefs = SluzbyApplication.getContext().getSharedPreferences(PROP_SETTINGS_PREF_NAME, Context.MODE_PRIVATE);
        prefs.edit().putInt(PROP_LAUNCH_COUNT, launchCount).apply();
    }

    // Same read, add one and write sequence as incrementLaunchCount, for the search counter.
    public static void incrementSearchCount() {
        int searchCount = getSearchCount();
        searchCount++;
        SharedPreferences prefs = SluzbyApplication.getContext().getSharedPreferences(PROP_SETTINGS_PREF_NAME, Context.MODE_PRIVATE);
        prefs.edit().putInt(PROP_SEARCH_COUNT, searchCount).apply();
    }

    public static int getLaunchCount() {
        SharedPreferences prefs = SluzbyApplication.getContext().getSharedPreferences(PROP_SETTINGS_PREF_NAME, Context.MODE_PRIVATE);
        return prefs.getInt(PROP_LAUNCH_COUNT, 0);
    }

    public static int getSearchCount() {
        SharedPreferences prefs = SluzbyApplication.getContext().getSharedPreferences(PROP_SETTINGS_PREF_NAME, Context.MODE_PRIVATE);
        return prefs.getInt(PROP_SEARCH_COUNT, 0);
    }

    public static String getCommissionLoginText() {
        SharedPreferences prefs = SluzbyApplication.getContext().getSharedPreferences(PROP_SETTINGS_PREF_NAME, Context.MODE_PRIVATE);
        return prefs.getString(PROP_CONFIG_COMMISSION_LOGIN_TEXT, "");
    }

    // SluzbyApplication.getFirmId() uses this value only when the firm_id resource is -1.
    public static void setFirmId(int firmId) {
        SharedPreferences prefs = SluzbyApplication.getContext().getSharedPreferences(PROP_SETTINGS_PREF_NAME, Context.MODE_PRIVATE);
        prefs.edit().putInt(PROP_FIRM_ID, firmId).apply();
    }

    public static void setConfigUrl(String url) {
        SharedPreferences prefs = SluzbyApplication.getContext().getSharedPreferences(PROP_SETTINGS_PREF_NAME, Context.MODE_PRIVATE);
        prefs.edit().putString(PROP_CONFIG_URL, url).apply();
    }

    // Returns -1 when no firm id was saved.
    public static int getFirmId() {
        SharedPreferences prefs = SluzbyApplication.getContext().getSharedPreferences(PROP_SETTINGS_PREF_NAME, Context.MODE_PRIVATE);
        return prefs.getInt(PROP_FIRM_ID, -1);
    }

    public static String getConfigUrl() {
        SharedPreferences prefs = SluzbyApplication.getContext().getSharedPreferences(PROP_SETTINGS_PREF_NAME, Context.MODE_PRIVATE);
        return prefs.getString(PROP_CONFIG_URL, "");
    }

    // Removes every key in this file, including counters, the first-init flag and filters, and
    // commits synchronously.
    public static void clear() {
        SharedPreferences prefs = SluzbyApplication.getContext().getSharedPreferences(PROP_SETTINGS_PREF_NAME, Context.MODE_PRIVATE);
        prefs.edit().clear().commit();
    }
}
