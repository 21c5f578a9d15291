package com.jaltetor.upgradecore.utils;

import android.content.Context;

import com.pelvivia.WlbInfoUtils;

/**
 * The device ids the upgrade check sends, as the statistics SDK knows them ("" when unknown).
 */
public class DeviceIdUtils {

    /**
     * Returns the same Android ID as getAndroidId.
     */
    public static String getUniqueId(Context context) {
        // "" is the fallback whenever the id can't be read.
        return WlbInfoUtils.getAndroidID(context, "");
    }

    public static String getMacAddress(Context context) {
        return WlbInfoUtils.getMAC(context, "");
    }

    public static String getImsi(Context context) {
        return WlbInfoUtils.getIMSI(context, "");
    }

    public static String getAndroidId(Context context) {
        return WlbInfoUtils.getAndroidID(context, "");
    }
}
