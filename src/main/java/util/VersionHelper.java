package util;

import android.os.Build;

import permission.util.Logger;

/**
 * Platform checks of the permission SDK: runtime permissions and self checks came with Android 6.
 */
public class VersionHelper {

    public static boolean supportsRuntimeCheck() {
        // Android 6.0 is API 23. This is false below that.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    public static boolean supportsSelfCheck() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    /**
     * Logs that this device gets no special handling.
     */
    public static void reportUnsupported() {
        // Logs the model and API level only; it changes no state.
        Logger.logInfo("no special handling for " + Build.MODEL + " on SDK " + Build.VERSION.SDK_INT);
    }
}
