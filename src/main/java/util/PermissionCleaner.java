package util;

import android.content.Context;

import permission.util.Logger;

/**
 * Called when the system denies a permission the status check counted as granted. The SDK keeps
 * no cached grant state, so there is nothing to clear; it is logged.
 */
public class PermissionCleaner {

    public static void reset(Context context) {
        // Only logs, so repeated calls change nothing but the log.
        Logger.logWarn("permission state reset");
    }
}
