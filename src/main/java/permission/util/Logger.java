/*
 * Thin wrapper over android.util.Log that writes every message under one shared, changeable tag.
 * It writes only when logging is on, either through the public enabled flag or through verbose
 * loggability of a separate fixed tag.
 */
package permission.util;

import android.util.Log;

public class Logger {

    public static boolean enabled = false;

    public static String tag = "EPermission";

    /**
     * This is evaluated once during class initialisation, so changing that log property later has
     * no effect in this process.
     */
    private static final boolean debugLoggable = isLoggable("PermissionLogger");

    private Logger() {

    }

    public static int logDebug(String msg) {
        // Returns Log's result when the message is written, or -1 when logging is off or msg is
        // null; the other level methods follow the same rule.
        return isEnabled() && msg != null ? Log.d(Logger.tag, msg) : -1;
    }

    public static int logError(String msg) {
        return isEnabled() && msg != null ? Log.e(Logger.tag, msg) : -1;
    }

    public static int logInfo(String msg) {
        return isEnabled() && msg != null ? Log.i(Logger.tag, msg) : -1;
    }

    private static boolean isEnabled() {
        return enabled || debugLoggable;
    }

    public static int logVerbose(String msg) {
        return isEnabled() && msg != null ? Log.v(Logger.tag, msg) : -1;
    }

    private static boolean isLoggable(String tag) {
        return Log.isLoggable(tag, Log.VERBOSE);
    }

    public static int logWarn(String msg) {
        return isEnabled() && msg != null ? Log.w(Logger.tag, msg) : -1;
    }

    /**
     * log, e and error are aliases that forward to the debug and error methods.
     */
    public static int log(String msg) {
        return logDebug(msg);
    }

    public static int e(String msg) {
        return logError(msg);
    }

    public static int error(String msg) {
        return logError(msg);
    }
}
