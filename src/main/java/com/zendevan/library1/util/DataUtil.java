/*
 * Every read and write opens the same private preferences file. A null context makes reads return
 * the defaults ("" or false) and makes writes do nothing.
 */
package com.zendevan.library1.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.zendevan.library1.UserCenterConfig;

/**
 * The user centre's stored values, in the preferences file "user.center".
 */
public class DataUtil {
    /**
     * The file is looked up on each call rather than kept in a field; Android caches the
     * SharedPreferences instance per name.
     */
    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(UserCenterConfig.USER_CENTER_SHARE_PREFERENCE, Context.MODE_PRIVATE);
    }

    public static String getString(Context context, String key) {
        return context == null ? "" : prefs(context).getString(key, "");
    }

    /**
     * Same as getString, including the "" result for a missing key or a null context.
     */
    public static String getSharePreData(Context context, String key) {
        return getString(context, key);
    }

    public static boolean getBoolean(Context context, String key) {
        return context != null && prefs(context).getBoolean(key, false);
    }

    public static void setStringToSharedPre(Context context, String key, String value) {
        if (context != null) {
            // apply updates memory at once and writes to disk in the background, so a read
            // straight afterwards already sees the new value.
            prefs(context).edit().putString(key, value).apply();
        }
    }

    public static void setBooleanToSharedPre(Context context, String key, boolean value) {
        if (context != null) {
            prefs(context).edit().putBoolean(key, value).apply();
        }
    }
}
