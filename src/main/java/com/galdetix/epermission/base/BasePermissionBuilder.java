package com.galdetix.epermission.base;

import android.app.Activity;
import android.content.Context;

import permission.callback.MultiPermissionCallback;

/**
 * Checks a set of permissions and creates the requests (of type T) that ask for them.
 */
public abstract class BasePermissionBuilder<T> {

    /**
     * PermissionBuilder takes this as its own context for the requests it creates.
     */
    protected Context context;

    public BasePermissionBuilder(Context context) {
        this.context = context;
    }

    /**
     * Reads the current state of the permissions into the callback.
     */
    public abstract void request(MultiPermissionCallback callback);

    public abstract void dispatchGrantResults(int[] results, MultiPermissionCallback callback);

    /**
     * Called with the host activity; requestCode identifies the answer that comes back to it.
     */
    public abstract void requestPermissions(Activity activity, int requestCode);

    public abstract T createRequest(MultiPermissionCallback callback);
}
