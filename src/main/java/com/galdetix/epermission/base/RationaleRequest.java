/*
 * Base of a settings-screen request. onExecute, also reached through start, lets the callback
 * intercept the request and otherwise calls execute, which hands this request to
 * PermissionExternalActivity. Subclasses supply requestPermission.
 */
package com.galdetix.epermission.base;

import android.content.Context;

import com.galdetix.epermission.PermissionExternalActivity;
import com.galdetix.epermission.callback.PermissionExecutor;

import permission.callback.PermissionCallback;

/**
 * One request of a BaseRationaleBuilder: opens its settings screen through
 * PermissionExternalActivity and, back from it, reports the state to the callback.
 */
public abstract class RationaleRequest<B extends BaseRationaleBuilder> implements PermissionExecutor {

    protected final B builder;
    protected final Context context;
    protected PermissionCallback callback;

    public RationaleRequest(B builder) {
        this.builder = builder;
        this.context = builder.context;
    }

    public void setCallback(PermissionCallback callback) {
        this.callback = callback;
    }

    public void onExecute() {
        // With no callback, or one that does not intercept, the screen opens now; an intercepting
        // callback is left to call execute or onCancel itself.
        if (callback == null || !callback.interceptRequest(context, this)) {
            execute();
        }
    }

    public void start() {
        onExecute();
    }

    @Override
    public void execute() {
        PermissionExternalActivity.launch(context, this);
    }

    @Override
    public void onCancel() {
        if (callback != null) {
            callback.onDenied();
        }
    }

    @Override
    public void dispatchResult(String[] permissions, int[] grantResults) {
        // The arrays are null after a settings screen and go unused; the builder's setCallback
        // reads the current state into the callback.
        builder.setCallback(callback);
    }
}
