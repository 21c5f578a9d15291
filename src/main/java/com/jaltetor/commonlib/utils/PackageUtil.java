/*
 * Version code and name are read through PackageUtils2 with the library's stored context, while
 * the package name uses the caller's context.
 */
package com.jaltetor.commonlib.utils;

import android.content.Context;

import com.lib.base.util.PackageUtils2;

/**
 * The app's own version and package, read through the library's application.
 */
public class PackageUtil {

    public static int getVersionCode() {
        return PackageUtils2.getVersionCode(CommonUtil.getContext());
    }

    public static String getVersionName() {
        return PackageUtils2.getVersionName(CommonUtil.getContext());
    }

    public static String getPackageName(Context context) {
        return PackageUtils2.getPackageName(context);
    }

    public static int getTargetSdkVersion() {
        // The targetSdkVersion the app declares, not the API level of the device it runs on.
        return CommonUtil.getContext().getApplicationInfo().targetSdkVersion;
    }
}
