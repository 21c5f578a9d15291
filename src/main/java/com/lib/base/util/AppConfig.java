/*
 * Keeps process-wide values in public static fields, which the getters return as they are. Nothing
 * in this class assigns them, so each getter gives null or 0 until they are set. getPackageName
 * needs application to be set first.
 */
package com.lib.base.util;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.text.TextUtils;

/**
 * The running application and its identity, set by the Application at start.
 */
public class AppConfig {
    public static Application application;
    public static String fallbackChannelName;
    public static String appVersion;
    public static String deviceId;
    public static int versionCode;
    public static String appKey;

    public static Application getApplication() {
        return application;
    }

    public static String getDeviceId() {
        return deviceId;
    }

    public static int getVersionCode() {
        return versionCode;
    }

    public static String getAppKey() {
        return appKey;
    }

    public static String getAppVersion() {
        return appVersion;
    }

    public static String getChannelName() {
        // fallbackChannelName is handed to the channel reader, along with the application, as its
        // default.
        return app.channel.ChannelReader.getChannelOrDefault(application, fallbackChannelName);
    }

    public static String getPackageName() {
        return application.getPackageName();
    }

    public static String getVersionName() {
        try {
            PackageInfo info = application.getPackageManager().getPackageInfo(application.getPackageName(), 0);
            // An empty versionName or a failed lookup falls back to appKey, not to appVersion.
            return TextUtils.isEmpty(info.versionName) ? appKey : info.versionName;
        } catch (Exception e) {
            return appKey;
        }
    }
}
