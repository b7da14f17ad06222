/*
 * Reports connectivity from the ConnectivityManager's active network: false when there is none,
 * otherwise whether it is connected.
 */
package cz.seltevex.sluzby.core.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Checks whether the device is connected to a network.
 */
public class Network {

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // A null active network means there is no default network at all.
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }
}
