/*
 * Answers network questions from ConnectivityManager's active network: whether one is connected,
 * whether it is Wi-Fi, and a three-way label for the library's own context. Both tests share the
 * private lookup, which yields null for a null context or a missing service, so they then report
 * false.
 */
package com.jaltetor.commonlib.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetStateUtils {

    private static NetworkInfo activeNetwork(Context context) {
        if (context == null) {
            return null;
        }
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return manager == null ? null : manager.getActiveNetworkInfo();
    }

    public static boolean isNetworkConnected(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isConnected();
    }

    public static boolean isWifiNetwork(Context context) {
        NetworkInfo info = activeNetwork(context);
        // Wi-Fi counts only once connected, so a Wi-Fi network still connecting is not "wifi".
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /** "wifi", "mobile" or "none" for the application's current network. */
    public static String getNetworkType() {
        Context context = CommonUtil.getContext();
        if (isWifiNetwork(context)) {
            return "wifi";
        }
        // Reached only when not on Wi-Fi, so any other connected type, ethernet included, is
        // labelled "mobile".
        return isNetworkConnected(context) ? "mobile" : "none";
    }
}
