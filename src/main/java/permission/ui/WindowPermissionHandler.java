/*
 * Decides whether the app may draw overlay windows and reports the answer to a callback. isGranted
 * combines the system overlay setting with a live probe that shows and then dismisses an
 * overlay-type Dialog, and it logs start, success and failure events around the check. setCallback
 * runs that check at once and calls onGranted or onDenied. createRequest wraps the handler in a
 * WindowPermissionRequest, attaches the callback and starts it, while requestPermissions hands the
 * launch to OverlayPermissionLauncher with the given method code.
 */
package permission.ui;

import permission.callback.PermissionCallback;

import permission.util.PermissionTracker;
import permission.util.DebugEventReporter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.provider.Settings;
import android.view.Window;
import android.view.WindowManager;

import com.galdetix.epermission.base.BaseRationaleBuilder;

public class WindowPermissionHandler extends BaseRationaleBuilder<WindowPermissionRequest> {

    public WindowPermissionHandler(Context ctx) {
        super(ctx);
    }

    // 尝试显示悬浮窗类型的Dialog，显示失败则视为无悬浮窗权限
    private boolean testWindowDisplay(Context context) {
        // A null context counts as not granted, and no probe is attempted.
        if (context == null) {
            return false;
        }

        // The probe uses a translucent theme with no title bar; all that matters is whether show()
        // throws.
        Dialog dialog = new Dialog(context, android.R.style.Theme_Translucent_NoTitleBar);
        Window window = dialog.getWindow();
        window.setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);

        // If show() throws for the overlay window type, the permission is treated as missing;
        // finally dismisses the probe whether or not it appeared.
        try {
            dialog.show();
        } catch (Exception e) {
            DebugEventReporter.reportCanDrawOverlaysFailed(context);
            return false;
        } finally {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        }

        return true;
    }

    /**
     * The annotation only silences the lint API-level check; no version check is done here before
     * calling Settings.canDrawOverlays.
     */
    @SuppressLint("NewApi")
    private boolean canDrawOverlays(Context context) {
        return Settings.canDrawOverlays(context);
    }

    @Override
    public boolean isGranted() {
        PermissionTracker.trackWindowStart(context);

        // The && short-circuits, so the Dialog probe runs only when the system setting already
        // reports the permission.
        boolean isGranted = canDrawOverlays(context) && testWindowDisplay(context);

        if (isGranted) {
            PermissionTracker.trackWindowSuccess(context);
        } else {
            PermissionTracker.trackWindowFailed(context);
        }

        return isGranted;
    }

    @Override
    public void setCallback(PermissionCallback callback) {
        if (callback == null) {
            return;
        }

        if (isGranted()) {
            // If onGranted throws, onDenied is called after it, so a single callback can receive
            // both results.
            try {
                PermissionTracker.trackRequestWindowSuccess(context);
                callback.onGranted();
            } catch (Exception ex) {
                callback.onDenied();
            }
        } else {
            PermissionTracker.trackRequestWindowFailed(context);
            callback.onDenied();
        }
    }

    @Override
    public void requestPermissions(Activity activity, int method) {
        OverlayPermissionLauncher.launch(activity, method);
    }

    @Override
    public WindowPermissionRequest createRequest(PermissionCallback callback) {
        WindowPermissionRequest request = new WindowPermissionRequest(this);
        request.setCallback(callback);
        // start() is called before the request is returned, so the caller gets a request that has
        // already been started.
        request.start();
        return request;
    }

}
