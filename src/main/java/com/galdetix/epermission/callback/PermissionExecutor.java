package com.galdetix.epermission.callback;

import android.app.Activity;

/**
 * A request that is ready to run. A callback that intercepts it later calls execute or onCancel;
 * PermissionExternalActivity asks for it through requestPermission and hands back the answer.
 */
public interface PermissionExecutor {

    void execute();

    void onCancel();

    /**
     * PermissionExternalActivity calls this in onCreate with itself as the host, so answers come
     * back to that activity.
     */
    void requestPermission(Activity activity);

    /**
     * The system's answer; both arrays are null when the request went through a settings screen.
     */
    void dispatchResult(String[] permissions, int[] grantResults);
}
