/*
 * Keeps the account state in the app's default shared preferences: the username and password, an
 * auth token with its numeric id and expiry time, and the user's display name. Every method opens
 * the same preferences, so a value written by one method is read by the others. For example,
 * saveToken writes accountValidity, and both getToken and isTokenValid read it. The expiry is
 * stored in milliseconds, so it can be compared directly with the clock.
 * getAuthorizationHeaderValue builds its header from the stored token, so it only carries real
 * values after saveToken has run.
 */
package cz.seltevex.sluzby.core.utils;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Base64;

import cz.seltevex.sluzby.core.SluzbyApplication;
import cz.seltevex.sluzby.core.model.AccountInfo;
import cz.seltevex.sluzby.core.model.AccountToken;

import java.util.Date;

public class AccountManager {

    /**
     * True only when both the stored username and the stored password are non-empty; a missing key
     * reads as "" and counts as logged out.
     */
    public static boolean isAnyUserLogedIn() {
        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(SluzbyApplication.getContext());
        String password = preferences.getString("accountPassword", "");
        String username = preferences.getString("accountUsername", "");

        return !TextUtils.isEmpty(password) && !TextUtils.isEmpty(username);
    }

    public static void saveCredentials(String username, String password) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(SluzbyApplication.getContext()).edit();
        // commit() writes synchronously, so a later isAnyUserLogedIn call already sees these
        // values.
        editor.putString("accountUsername", username).putString("accountPassword", password).commit();
    }

    public static void removeCredentials() {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(SluzbyApplication.getContext()).edit();
        editor.remove("accountUsername").remove("accountPassword").commit();
    }

    /**
     * Unlike removeCredentials, this also drops accountValidity, so isTokenValid returns false
     * afterwards even though accountToken and accountId stay stored.
     */
    public static void clearCredentials() {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(SluzbyApplication.getContext()).edit();
        editor.remove("accountUsername").remove("accountPassword").remove("accountValidity").commit();
    }

    public static void saveToken(AccountToken info) {
        final SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(SluzbyApplication.getContext()).edit();
        // validity is taken as seconds and stored as milliseconds: 1,700,000,000 becomes
        // 1,700,000,000,000. The 1000L literal makes the multiplication use long arithmetic, so a
        // large value does not overflow int.
        editor.putString("accountToken", info.token).putInt("accountId", info.id).putLong("accountValidity", info.validity * 1000L).commit();
    }

    public static void removeToken() {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(SluzbyApplication.getContext()).edit();
        editor.remove("accountToken").remove("accountId").remove("accountValidity").commit();
    }

    public static void saveAccountInfo(AccountInfo info) {
        final SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(SluzbyApplication.getContext()).edit();
        // apply() writes asynchronously, unlike the commit() calls above. The stored name is the
        // first name and the last name joined by one space.
        editor.putString("accountUserFullName", info.firstName + " " + info.lastName).apply();
    }

    public static String getUserFullName() {
        return PreferenceManager.getDefaultSharedPreferences(SluzbyApplication.getContext()).getString("accountUserFullName", "");
    }

    public static String getPassword() {
        return PreferenceManager.getDefaultSharedPreferences(SluzbyApplication.getContext()).getString("accountPassword", "");
    }

    public static String getUsername() {
        return PreferenceManager.getDefaultSharedPreferences(SluzbyApplication.getContext()).getString("accountUsername", "");
    }

    /**
     * Joins the stored id and token as "id:token", Base64-encodes the result without line breaks
     * and prefixes "Basic ". For id 7 and token abc, the encoded text is "7:abc". With nothing
     * stored, the pair is "0:".
     */
    public static String getAuthorizationHeaderValue() {
        String authCreds = String.format("%s:%s", getToken().id, getToken().token);
        byte[] data = authCreds.getBytes();
        String encoded = Base64.encodeToString(data, Base64.NO_WRAP);
        return String.format("Basic %s", encoded.trim());
    }

    /**
     * Builds a new AccountToken on each call. Absent keys give id 0, an empty token and validity
     * 0. validity here is the stored millisecond value, not the seconds value that was passed to
     * saveToken.
     */
    public static AccountToken getToken() {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(SluzbyApplication.getContext());
        AccountToken info = new AccountToken();
        info.id = prefs.getInt("accountId", 0);
        info.token = prefs.getString("accountToken", "");
        info.validity = prefs.getLong("accountValidity", 0);

        return info;
    }

    public static boolean isTokenValid() {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(SluzbyApplication.getContext());
        long validity = prefs.getLong("accountValidity", 0);
        long currentTime = new Date().getTime();

        // The comparison is strict, so the token counts as expired at the exact stored
        // millisecond. A missing value reads as 0 and is always expired.
        return validity > currentTime;
    }
}
