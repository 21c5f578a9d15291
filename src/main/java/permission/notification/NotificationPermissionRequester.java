/*
 * Checks whether notifications are enabled for this app and, when asked, sends the user to its
 * notification settings, logging tracking events for each check and outcome. setCallback reports
 * the current state at once. createRequest wraps this requester in an action, attaches the
 * callback and executes it.
 */
package permission.notification;

import permission.util.PermissionTracker;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

import com.galdetix.epermission.base.BaseRationaleBuilder;

import permission.callback.PermissionCallback;

public class NotificationPermissionRequester extends BaseRationaleBuilder<NotificationPermissionAction> {

    public NotificationPermissionRequester(Context context) {
        super(context);
    }

    @Override
    public boolean isGranted() {
        PermissionTracker.trackNotificationStart(context);
        NotificationManager notificationManager = context != null
                ? (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE) : null;
        // A null context or a missing notification manager counts as disabled; the start event is
        // tracked first with that context.
        boolean enabled = notificationManager != null && notificationManager.areNotificationsEnabled();
        if (enabled) {
            PermissionTracker.trackNotificationSuccess(context);
        } else {
            PermissionTracker.trackNotificationFailed(context);
        }
        return enabled;
    }

    @Override
    public void setCallback(PermissionCallback callback) {
        if (callback == null) return;
        // If onGranted throws, the exception is swallowed and onDenied is called on the same
        // callback instead.
        if (isGranted()) {
            try {
                PermissionTracker.trackRequestNotificationSuccess(context);
                callback.onGranted();
            } catch (Exception e) {
                callback.onDenied();
            }
        } else {
            PermissionTracker.trackRequestNotificationFailed(context);
            callback.onDenied();
        }
    }

    @Override
    public NotificationPermissionAction createRequest(PermissionCallback callback) {
        NotificationPermissionAction request = new NotificationPermissionAction(this);
        request.setCallback(callback);
        request.onExecute();
        return request;
    }

    @Override
    public void requestPermissions(Activity activity, int requestCode) {
        if (activity == null || requestCode < 0) return;
        try {
            Intent intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
            // The package extra points the settings screen at this app; failures to start it are
            // ignored.
            intent.putExtra(Settings.EXTRA_APP_PACKAGE, context.getPackageName());
            activity.startActivityForResult(intent, requestCode);
        }catch (Exception e){

        }
    }

}
