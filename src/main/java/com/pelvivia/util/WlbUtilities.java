/*
 * Restarts the app from its launch intent. If the package has no launcher activity, the intent is
 * null and nothing happens.
 */
package com.pelvivia.util;

import android.app.Activity;
import android.content.Intent;

public class WlbUtilities {

    /**
     * Starts the app again from its launcher activity.
     */
    public static void startLauncherActivity(Activity activity) {
        Intent intent = activity.getPackageManager().getLaunchIntentForPackage(activity.getPackageName());
        if (intent != null) {
            // NEW_TASK together with CLEAR_TASK clears the task's existing activities, so the
            // launcher activity starts alone.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            activity.startActivity(intent);
        }
    }
}
