/*
 * Writes debug and error lines to logcat under one fixed tag. Output is on when the static flag is
 * set or when LogTagHelper returns "open" for the envTag key. Each line starts with an optional
 * package-name prefix set by initLogPrefix.
 */
package app.env.util;

import logging.LogTagHelper;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

public class EnvLog {
    public static final String TAG_KEY = "envTag";
    public static boolean debugEnabled = false;
    public static String logPrefix = "";
    public static final String LOG_TAG = "JalvaVexSDK";

    public static void initLogPrefix(Context context) {
        String packageName = PackageNameUtils.getPackageName(context);
        if (!TextUtils.isEmpty(packageName)) {
            // Left as empty when the package name is empty, for example with a null context.
            logPrefix = "[" + packageName + "}";
        }
    }

    public static void setDebugEnabled(boolean debugEnabled) {
        EnvLog.debugEnabled = debugEnabled;
    }

    public static void debug(String... params) {
        // Nothing is logged when logging is off or when no params are passed.
        if (!isLogEnabled() || params == null || params.length <= 0) {
            return;
        }
        StringBuilder logContent = new StringBuilder(logPrefix);
        for (String param : params) {
            // Each param is followed by one space, so the line ends with a trailing space.
            logContent.append(param).append(" ");
        }
        Log.d(LOG_TAG, logContent.toString());
    }

    public static boolean isLogEnabled() {
        return debugEnabled || "open".equals(LogTagHelper.getLogTag(TAG_KEY));
    }

    public static void error(String... params) {
        if (!isLogEnabled() || params == null || params.length <= 0) {
            return;
        }
        StringBuilder logContent = new StringBuilder(logPrefix);
        for (String param : params) {
            logContent.append(param).append(" ");
        }
        Log.e(LOG_TAG, logContent.toString());
    }
}
