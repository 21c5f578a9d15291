/*
 * Reports the OS as the fixed "android" and its version as the user-visible release string, e.g.
 * "13".
 */
package com.jaltetor.upgradecore.utils;

import android.os.Build;

public class SystemInfoUtils {

    public static String getOs() {
        return "android";
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }
}
