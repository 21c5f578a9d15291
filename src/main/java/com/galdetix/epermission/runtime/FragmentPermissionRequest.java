/*
 * Wraps a PermissionRequest and runs it through a fragment-style flow. onExecute lets the callback
 * intercept the request before calling execute. requestPermission records the start with
 * PermissionTracker and passes request code 1 to the wrapped request's requestPermissions.
 * dispatchResult re-runs the wrapped request's request flow, tracks the granted and denied lists
 * it produces, and forwards them to the callback. Cancelling reports all permissions in the first
 * list and an empty second list, posted to the main thread.
 */
package com.galdetix.epermission.runtime;

import android.app.Activity;

import com.galdetix.epermission.base.PermissionBuilder;

import permission.callback.MultiPermissionCallback;
import permission.util.MainThreadHandler;
import permission.util.PermissionTracker;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FragmentPermissionRequest extends PermissionBuilder<PermissionRequest> {

    public FragmentPermissionRequest(PermissionRequest requestProxy) {
        super(requestProxy);
    }

    @Override
    public void onCancel() {
        // Posted through MainThreadHandler, so the callback does not run on the caller's stack;
        // with a null callback, cancel does nothing.
        MainThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onResult(Arrays.asList(permissions), new ArrayList<String>());
                }
            }
        });
    }

    @Override
    public void onExecute() {
        if (context != null && permissions != null) {
            // If interceptRequest returns true, the callback takes over and execute is skipped;
            // with no callback, execute always runs. A null context or permission array makes the
            // whole call a no-op.
            if (callback == null || !callback.interceptRequest(context, Arrays.asList(permissions), this)) {
                execute();
            }
        }
    }

    @Override
    public void requestPermission(Activity activity) {
        PermissionTracker.trackRequestRuntimeStarts(context, Arrays.asList(permissions));
        builder.requestPermissions(activity, 1);
    }

    @Override
    public void dispatchResult(String[] names, int[] grantResults) {
        // The outcome comes from builder.request, which checks permission status itself, so both
        // lists are recorded with PermissionTracker before the callback sees them.
        builder.request(new MultiPermissionCallback() {
            @Override
            public void onResult(List<String> grantedPermissions, List<String> deniedPermissions) {
                PermissionTracker.trackRequestRuntimeFailures(context, deniedPermissions);
                PermissionTracker.trackRequestRuntimeSuccesses(context, grantedPermissions);
                if (callback != null) {
                    callback.onResult(grantedPermissions, deniedPermissions);
                }
            }

            @Override
            public void onDenied(List<String> permissions) {
                PermissionTracker.trackRequestRuntimeFailures(context, permissions);
                if (callback != null) {
                    callback.onDenied(permissions);
                }
            }
        });
    }

}
