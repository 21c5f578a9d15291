package com.galdetix.epermission.runtime;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

/**
 * Opens the app's page in the system settings, where the user can grant its permissions.
 */
public class PermissionLauncher {

    /**
     * Does nothing for a null activity. The result arrives in that activity's onActivityResult
     * under requestCode.
     */
    public static void launch(Activity activity, int requestCode) {
        if (activity == null) {
            return;
        }
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.parse("package:" + activity.getPackageName()));
        activity.startActivityForResult(intent, requestCode);
    }
}
