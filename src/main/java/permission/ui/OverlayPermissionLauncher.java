package permission.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import permission.util.DebugEventReporter;

/**
 * Opens the system screen where the app may be allowed to draw over other apps.
 */
class OverlayPermissionLauncher {

    static void launch(Activity activity, int requestCode) {
        try {
            // The package: URI opens this app's own entry, and the result returns to the activity
            // under requestCode.
            activity.startActivityForResult(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                    Uri.parse("package:" + activity.getPackageName())), requestCode);
        } catch (Exception e) {
            // If no screen takes the intent, the failure is reported instead of thrown.
            DebugEventReporter.reportStartFloatSettingFailed(activity);
        }
    }
}
