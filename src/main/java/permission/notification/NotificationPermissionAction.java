/*
 * Request step for app notification access: it records a tracking start event, then has the
 * requester open this app's notification settings with request code 1.
 */
package permission.notification;

import permission.util.PermissionTracker;

import android.app.Activity;

import com.galdetix.epermission.base.RationaleRequest;

public class NotificationPermissionAction extends RationaleRequest<NotificationPermissionRequester> {

    public NotificationPermissionAction(NotificationPermissionRequester builder) {
        super(builder);
    }

    @Override
    public void requestPermission(Activity activity) {
        PermissionTracker.trackRequestNotificationStart(context);
        builder.requestPermissions(activity, 1);
    }
}
