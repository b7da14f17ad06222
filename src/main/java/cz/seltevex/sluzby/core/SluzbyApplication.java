/*
 * Initializes DBFlow with verbose logging and keeps the application context statically, through
 * which PrefManager and these helpers reach preferences and resources; every static method needs
 * onCreate to have run first.
 */
package cz.seltevex.sluzby.core;

import android.app.Application;
import android.content.Context;
import android.preference.PreferenceManager;

import com.raizlabs.android.dbflow.config.FlowLog;
import com.raizlabs.android.dbflow.config.FlowManager;

public class SluzbyApplication extends Application {

    private static Context mContext;
    private static String lastPushMessage;

    @Override
    public void onCreate() {
        super.onCreate();

        FlowManager.init(this);
        FlowLog.setMinimumLoggingLevel(FlowLog.Level.V);

        mContext = getApplicationContext();
    }

    public static boolean isMiniApp() {
        return mContext.getResources().getInteger(R.integer.firm_id) != -1;
    }

    public static int getFirmId() {
        // The firm_id resource wins; only when it is -1 does the id saved in PrefManager apply,
        // which itself defaults to -1.
        return (mContext.getResources().getInteger(R.integer.firm_id) != -1) ? mContext.getResources().getInteger(R.integer.firm_id) : PrefManager.getFirmId();
    }

    public static String getConfigUrl() {
        return PrefManager.getConfigUrl();
    }

    public static Context getContext() {
        return mContext;
    }

    public static String getLastPushMessage() {
        // Uses the default preferences file, not PrefManager's, so PrefManager.clear() keeps it;
        // clearLastPushMessage stores "", which reads the same as never set.
        return PreferenceManager.getDefaultSharedPreferences(getContext()).getString("lst_notif", "");
    }

    public static void setLastPushMessage(String lastPushMessage) {
        PreferenceManager.getDefaultSharedPreferences(getContext()).edit().putString("lst_notif", lastPushMessage).commit();
    }

    public static void clearLastPushMessage() {
        setLastPushMessage("");
    }
}
