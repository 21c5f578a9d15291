package com.jaltetor.commonlib.utils;

import android.util.Log;

/**
 * The upgrade library's log, under its log name; debug and info only in debug mode.
 */
public class LogUtils {

    public static void d(String tag, String msg) {
        if (CommonUtil.getDebug()) {
            // All lines share one log name, so the tag goes into the message.
            Log.d(CommonUtil.logName, tag + ": " + msg);
        }
    }

    public static void i(String tag, String msg) {
        if (CommonUtil.getDebug()) {
            Log.i(CommonUtil.logName, tag + ": " + msg);
        }
    }

    /**
     * Errors are logged even outside debug mode.
     */
    public static void e(String tag, String msg) {
        Log.e(CommonUtil.logName, tag + ": " + msg);
    }
}
