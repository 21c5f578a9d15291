/*
 * Checks and requests notification-listener access for this app, logging tracking events around
 * each check. isGranted parses the secure setting that lists enabled listener components.
 * setCallback reports that result to a callback at once. createRequest builds an action, attaches
 * the callback and runs it. requestPermissions opens the system listener settings screen for a
 * result.
 */
package permission.notification;

import permission.util.PermissionTracker;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.text.TextUtils;

import com.galdetix.epermission.base.BaseRationaleBuilder;

import permission.callback.PermissionCallback;

public class NotificationListenerPermissionRequester extends BaseRationaleBuilder<NotificationListenerPermissionAction> {


    public NotificationListenerPermissionRequester(Context context) {
        super(context);
    }

    @Override
    public boolean isGranted() {
        // With no context, the check reports granted and skips tracking.
        if(context ==null)
            return true;
        PermissionTracker.trackNotificationListenerStart(context);
        String pkgName = context.getPackageName();
        final String flat = Settings.Secure.getString(context.getContentResolver(), "enabled_notification_listeners");
        boolean enabled = false;
        if (!TextUtils.isEmpty(flat)) {
            // The setting is a colon-separated list of flattened component names;
            // "a.b/a.b.S:c.d/c.d.T" gives two entries, and any entry whose package equals ours
            // counts, whatever its class.
            final String[] names = flat.split(":");
            for (int i = 0; i < names.length; i++) {
                final ComponentName cn = ComponentName.unflattenFromString(names[i]);
                // Entries that fail to parse are skipped rather than failing the check.
                if (cn != null) {
                    if (TextUtils.equals(pkgName, cn.getPackageName())) {
                        enabled = true;
                        break;
                    }
                }
            }
        }

        if (enabled) {
            PermissionTracker.trackNotificationListenerSuccess(context);
        } else {
            PermissionTracker.trackNotificationListenerFailed(context);
        }

        return enabled;
    }

    @Override
    public void setCallback(PermissionCallback callback) {
        if (callback == null) return;
        // An exception thrown from onGranted is caught and becomes an onDenied call on the same
        // callback.
        if (isGranted()) {
            try {
                PermissionTracker.trackRequestNotificationListenerSuccess(context);
                callback.onGranted();
            } catch (Exception e) {
                callback.onDenied();
            }
        } else {
            PermissionTracker.trackRequestNotificationListenerFailed(context);
            callback.onDenied();
        }
    }

    @Override
    public NotificationListenerPermissionAction createRequest(PermissionCallback callback) {
        NotificationListenerPermissionAction request = new NotificationListenerPermissionAction(this);
        request.setCallback(callback);
        request.onExecute();
        return request;
    }

    @Override
    public void requestPermissions(Activity activity, int requestCode) {
        // A null activity or a negative request code does nothing; a failure to start the settings
        // screen is ignored.
        if (activity == null || requestCode < 0) return;
        try {
            Intent intent = new Intent(
                    "android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS");
            activity.startActivityForResult(intent, requestCode);
        }catch (Exception e){
            //do-nothing
        }
    }
}
