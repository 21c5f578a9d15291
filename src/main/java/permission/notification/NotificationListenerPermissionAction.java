/*
 * Request step for notification-listener access: it records a tracking start event, then has the
 * requester open the listener settings screen with request code 1.
 */
package permission.notification;

import permission.util.PermissionTracker;

import android.app.Activity;

import com.galdetix.epermission.base.RationaleRequest;

public class NotificationListenerPermissionAction extends RationaleRequest<NotificationListenerPermissionRequester> {

    public NotificationListenerPermissionAction(NotificationListenerPermissionRequester builder) {
        super(builder);
    }

    @Override
    public void requestPermission(Activity activity) {
        PermissionTracker.trackRequestNotificationListenerStart(context);
        builder.requestPermissions(activity, 1);
    }
}
