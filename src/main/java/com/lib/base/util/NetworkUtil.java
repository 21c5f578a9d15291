/*
 * Answers whether the device has a connected active network, asking the system ConnectivityManager
 * through a Context; both methods give the same answer.
 */
package com.lib.base.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * The application's network state.
 */
public class NetworkUtil {

    /** True while the active network is connected. */
    public static boolean isNetworkAvailable(Context context) {
        // A null context or a missing connectivity service leaves null here, so the method returns
        // false instead of throwing.
        ConnectivityManager cm = context == null ? null : (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static boolean isNetworkConnected(Context context) {
        return isNetworkAvailable(context);
    }
}
