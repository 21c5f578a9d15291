package com.umeng.commonsdk;

import android.content.Context;
import android.util.Log;

/**
 * Stands in for Umeng's common SDK (com.umeng.umsdk:common, not served), whose analytics server
 * can't be had here: the app's calls are logged (tag UMConfigure) and nothing is sent.
 */
public class UMConfigure {
    private static final String TAG = "UMConfigure";
    private static boolean logEnabled;

    public static void preInit(Context context, String appKey, String channel) {
        Log.d(TAG, "preInit: channel " + channel);
    }

    public static void init(Context context, String appKey, String channel, int deviceType, String pushSecret) {
        Log.d(TAG, "init: channel " + channel + ", device type " + deviceType);
    }

    public static void setLogEnabled(boolean enabled) {
        // Only stored here; Umeng's call turns its SDK logging on.
        logEnabled = enabled;
    }
}
