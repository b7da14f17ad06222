/*
 * Remembers the date and text of the last viewed notification in its own private SharedPreferences
 * file, separate from the config store.
 */
package cz.seltevex.sluzby.smartfilip.model;

import android.content.Context;
import android.content.SharedPreferences;

import cz.seltevex.sluzby.core.SluzbyApplication;

public class PrefManager {
    private static final String prefName = "PrefManager";
    private static final String LAST_VIEWED_DATE_PREFERENCE = "LAST_VIEWED_DATE_PREFERENCE";
    private static final String LAST_VIEWED_TEXT_PREFERENCE = "LAST_VIEWED_TEXT_PREFERENCE";

    /**
     * Returns Long.MAX_VALUE when never set, so an unset value compares greater than any real
     * time.
     */
    public static long getLastViewedNotificationDate(){
        return getSharedPreferences().getLong(LAST_VIEWED_DATE_PREFERENCE, Long.MAX_VALUE);
    }

    /**
     * Writes asynchronously via apply; a read right after this call still sees the new value in
     * memory.
     */
    public static void setLastViewedNotificationDate(long time){
        getSharedPreferences().edit().putLong(LAST_VIEWED_DATE_PREFERENCE, time).apply();
    }

    public static String getLastViewedNotificationText(){
        // Empty string until a text has been saved.
        return getSharedPreferences().getString(LAST_VIEWED_TEXT_PREFERENCE, "");
    }

    public static void setLastViewedNotificationText(String text){
        getSharedPreferences().edit().putString(LAST_VIEWED_TEXT_PREFERENCE, text).apply();
    }

    private static SharedPreferences getSharedPreferences() {
        return SluzbyApplication.getContext().getSharedPreferences(prefName, Context.MODE_PRIVATE);
    }
}
