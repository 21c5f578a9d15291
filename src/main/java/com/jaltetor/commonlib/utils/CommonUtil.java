package com.jaltetor.commonlib.utils;

import android.app.Application;
import android.content.Context;

import app.channel.ChannelReader;

/**
 * The upgrade library's application, debug switch, log tag and preference file.
 */
public class CommonUtil {
    private static Application application;
    private static boolean debug;
    /**
     * The tag until init replaces it with the one given.
     */
    static String logName = "UpgradeLog";

    public static void init(Application app, Boolean isDebug, String logName, String spName) {
        application = app;
        // A null isDebug counts as false.
        debug = isDebug != null && isDebug;
        CommonUtil.logName = logName;
        // The preference file name is set here, before SPUtil is first used through this library.
        SPUtil.setDefaultName(spName);
    }

    public static Application getApplication() {
        return application;
    }

    /**
     * The same object as getApplication, typed as Context; null until init.
     */
    public static Context getContext() {
        return application;
    }

    public static boolean getDebug() {
        return debug;
    }

    /** The path of the installed APK, the base of a diff package. */
    public static String getInstalledApkPath() {
        return ChannelReader.getSourceDir(application);
    }
}
