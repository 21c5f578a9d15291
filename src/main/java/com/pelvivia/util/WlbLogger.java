/*
 * Wraps android.util.Log with a tag per instance, and every call to t creates a new logger. Debug
 * and info lines are dropped unless the static debug flag, set through
 * WlbConfigure.setDebugEnable, is on. Errors are always logged.
 */
package com.pelvivia.util;

import android.util.Log;

/**
 * The SDK's log, with a tag per caller and String.format messages; d and i only when debug is on.
 */
public class WlbLogger {

    public static boolean debug;

    private final String tag;

    private WlbLogger(String tag) {
        this.tag = tag;
    }

    public static WlbLogger t(String tag) {
        return new WlbLogger(tag);
    }

    public static boolean isDebugEnable() {
        return debug;
    }

    private static String format(String message, Object... args) {
        // With no args, the message is logged as is, so a stray % is not read as a format
        // specifier. With args, ("retry after %d ms", 500) gives "retry after 500 ms".
        return args == null || args.length == 0 ? message : String.format(message, args);
    }

    public void d(String message, Object... args) {
        if (debug) {
            Log.d(tag, format(message, args));
        }
    }

    public void i(String message, Object... args) {
        if (debug) {
            Log.i(tag, format(message, args));
        }
    }

    public void e(String message, Object... args) {
        Log.e(tag, format(message, args));
    }

    public void e(Throwable throwable, String message, Object... args) {
        Log.e(tag, format(message, args), throwable);
    }
}
