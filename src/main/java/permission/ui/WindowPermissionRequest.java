/*
 * Overlay-window request that logs a request-start event, then asks its WindowPermissionHandler to
 * request the permission with method code 1.
 */
package permission.ui;

import permission.util.PermissionTracker;

import android.app.Activity;

import com.galdetix.epermission.base.RationaleRequest;

public class WindowPermissionRequest extends RationaleRequest<WindowPermissionHandler> {

    public WindowPermissionRequest(WindowPermissionHandler builder) {
        super(builder);
    }

    @Override
    public void requestPermission(Activity activity) {
        PermissionTracker.trackRequestWindowStart(context);

        builder.requestPermissions(activity, 1);
    }

}
