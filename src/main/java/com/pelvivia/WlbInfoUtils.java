package com.pelvivia;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.text.TextUtils;

/**
 * Device and user ids of the Wlb SDK. The uid and uuid are given by the statistics server and the
 * phone ids need the device's telephony, neither of which is here: they answer the default.
 */
public class WlbInfoUtils {

    public static String getWlbUid(Context context, String defaultValue) {
        return defaultValue;
    }

    public static String getWlbUUid(Context context, String defaultValue) {
        return defaultValue;
    }

    /**
     * The app's channel at its first start: the main channel, kept the first time it is known.
     */
    public static String getFirstInstallChannel(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("wlb_info", Context.MODE_PRIVATE);
        // Written once: a later setMainChannel never changes a channel already stored.
        if (!prefs.contains("first_install_channel") && !TextUtils.isEmpty(WlbConfigure.getMainChannel())) {
            prefs.edit().putString("first_install_channel", WlbConfigure.getMainChannel()).apply();
        }
        // Empty string while no main channel has ever been set.
        return prefs.getString("first_install_channel", "");
    }

    public static String getAndroidID(Context context, String defaultValue) {
        // A null context or an empty ANDROID_ID gives defaultValue.
        String id = context == null ? null
                : Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return TextUtils.isEmpty(id) ? defaultValue : id;
    }

    public static String getIMEI(Context context, String defaultValue) {
        return defaultValue;
    }

    public static String getIMSI(Context context, String defaultValue) {
        return defaultValue;
    }

    public static String getICCID(Context context, String defaultValue) {
        return defaultValue;
    }

    public static String getMAC(Context context, String defaultValue) {
        return defaultValue;
    }
}
