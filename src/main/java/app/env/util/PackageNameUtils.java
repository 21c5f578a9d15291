/*
 * Gets the package name from the given context or from AppContextHolder's context, and returns an
 * empty string when there is none.
 */
package app.env.util;

import jalvavex.AppContextHolder;

import android.content.Context;

public class PackageNameUtils {
    public static String getPackageName() {
        Context context = AppContextHolder.getContext();
        if (context == null) {
            // Holder not yet initialised: returns an empty string instead of throwing.
            return "";
        }
        return context.getPackageName();
    }

    public static String getPackageName(Context context) {
        if (context == null) {
            return "";
        }
        return context.getPackageName();
    }
}
