/*
 * Wraps a PermissionRequest so the permission dialog comes from the Activity's own
 * requestPermissions with code 1. The system's answer is then mapped back through the wrapped
 * request's dispatchGrantResults. onExecute rejects an empty or missing request by calling
 * onDenied(null); otherwise it lets the callback intercept before execute. Results and
 * cancellation reach the callback through MainThreadHandler.
 */
package com.galdetix.epermission.runtime;

import android.annotation.TargetApi;
import android.app.Activity;
import android.os.Build;

import com.galdetix.epermission.base.PermissionBuilder;

import permission.callback.MultiPermissionCallback;
import permission.util.MainThreadHandler;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PlatformPermissionRequest extends PermissionBuilder<PermissionRequest> {

    public PlatformPermissionRequest(PermissionRequest requestProxy) {
        super(requestProxy);
    }

    @Override
    public void onCancel() {
        MainThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onResult(
                            Arrays.asList(permissions),
                            new ArrayList<String>()
                    );
                }
            }
        });
    }

    @Override
    public void onExecute() {
        // An empty array or a missing wrapped request ends here, so a callback's onDenied must
        // accept null.
        if (permissions == null || permissions.length <= 0 || builder == null) {
            if (callback != null) {
                callback.onDenied(null);
            }
            return;
        }

        // If interceptRequest returns true, execute is skipped; unlike FragmentPermissionRequest,
        // context is not checked for null here.
        if (callback == null || !callback.interceptRequest(context, Arrays.asList(permissions), this)) {
            execute();
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public void requestPermission(Activity activity) {
        // A null activity is ignored without a callback. Any exception from requestPermissions is
        // printed and not rethrown.
        if (activity == null) {
            return;
        }
        try {
            activity.requestPermissions(permissions, 1);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void execute() {
        super.execute();
    }

    @Override
    public void dispatchResult(final String[] names, final int[] grantResults) {
        MainThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                // Reorder the grant results to match the requested permission order
                int[] results = new int[permissions.length];
                // Results start at 0, which equals PackageManager.PERMISSION_GRANTED, and a name
                // absent from names keeps that value. For example, requested [A, B] with names [B,
                // A] and grantResults [-1, 0] gives results [0, -1].
                if (names != null && grantResults != null) {
                    for (int i = 0; i < permissions.length; i++) {
                        for (int j = 0; j < names.length; j++) {
                            if (permissions[i].equals(names[j])) {
                                results[i] = grantResults[j];
                                break;
                            }
                        }
                    }
                }
                ((PermissionRequest) builder).dispatchGrantResults(results, new MultiPermissionCallback() {
                    @Override
                    public void onResult(List<String> grantedPermissions, List<String> deniedPermissions) {
                        if (callback != null) {
                            callback.onResult(grantedPermissions, deniedPermissions);
                        }
                    }

                    @Override
                    public void onDenied(List<String> permissions) {
                        if (callback != null) {
                            callback.onDenied(permissions);
                        }
                    }
                });
            }
        });

    }
}
