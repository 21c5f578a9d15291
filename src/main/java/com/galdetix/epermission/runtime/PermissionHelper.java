/*
 * Holds static permission flags and predicates. enabled starts true and changes only through
 * setEnabled. isGrantedAll answers true for any input, isSpecialDevice calls
 * VersionHelper.reportUnsupported and answers false, and isSpecialPermission answers false.
 */
package com.galdetix.epermission.runtime;

import android.text.TextUtils;

import util.VersionHelper;

public class PermissionHelper {

    public static boolean allowed;
    public static boolean enabled = true;

    public static boolean isGrantedAll(String... permissions) {
        return true;
    }

    public static boolean isSpecialDevice(String... permissions) {
        VersionHelper.reportUnsupported();
        return false;
    }

    /**
     * Case-insensitive substring test; a null or empty brand gives false.
     */
    private static boolean matchesVendor(String brand) {
        return !TextUtils.isEmpty(brand) && (
                brand.toLowerCase().contains("x9s") ||
                        brand.toLowerCase().contains("y75a")
        );
    }

    public static boolean isSpecialPermission(String permission) {
        return false;
    }

    public static void setEnabled(boolean enabled) {
        PermissionHelper.enabled = enabled;
    }
}
