/*
 * Base of a multi-permission request that holds its builder, the builder's Context, the
 * permissions and a callback set by chained setters. Its execute hands the request to
 * PermissionExternalActivity, which later calls the subclass's requestPermission and
 * dispatchResult. onExecute reaches execute through tryExecute, so a subclass can step in at
 * either level.
 */
package com.galdetix.epermission.base;

import android.content.Context;

import com.galdetix.epermission.PermissionExternalActivity;
import com.galdetix.epermission.callback.PermissionExecutor;

import permission.callback.MultiPermissionCallback;

/**
 * One request made by a BasePermissionBuilder. onExecute runs tryExecute and onCancel runs prepare;
 * execute asks through PermissionExternalActivity.
 */
public abstract class PermissionBuilder<T extends BasePermissionBuilder> implements PermissionExecutor {

    protected final T builder;
    protected final Context context;
    protected String[] permissions;
    protected MultiPermissionCallback callback;

    public PermissionBuilder(T builder) {
        this.builder = builder;
        // The Context is taken from the builder once, at construction.
        this.context = builder.context;
    }

    public PermissionBuilder<T> setPermissions(String[] permissions) {
        this.permissions = permissions;
        return this;
    }

    public PermissionBuilder<T> setCallback(MultiPermissionCallback callback) {
        this.callback = callback;
        return this;
    }

    public void onExecute() {
        tryExecute();
    }

    public void tryExecute() {
        execute();
    }

    @Override
    public void onCancel() {
        prepare();
    }

    public void prepare() {
    }

    @Override
    public void execute() {
        PermissionExternalActivity.launch(context, this);
    }
}
