package com.galdetix.epermission.base;

import android.app.Activity;
import android.content.Context;

import permission.callback.PermissionCallback;

/**
 * A permission granted in a settings screen (notifications, overlay): setCallback reports its
 * state, createRequest (of type R) opens the screen.
 */
public abstract class BaseRationaleBuilder<R> {

    /**
     * RationaleRequest takes this as its own context.
     */
    protected Context context;

    public BaseRationaleBuilder(Context context) {
        this.context = context;
    }

    public abstract boolean isGranted();

    /**
     * RationaleRequest calls this on return from the settings screen, to report the state to its
     * callback.
     */
    public abstract void setCallback(PermissionCallback callback);

    public abstract R createRequest(PermissionCallback callback);

    public abstract void requestPermissions(Activity activity, int requestCode);
}
