/*
 * Requests the given permissions from the system directly, with no prior check and no tracking.
 * tryExecute goes straight to execute when permissions and a callback are set. requestPermission
 * passes the whole array with request code 1. dispatchResult sorts the system's answer into
 * granted and denied lists by index and reports them on the main thread.
 */
package com.galdetix.epermission.runtime;

import com.galdetix.epermission.base.PermissionBuilder;

import permission.util.MainThreadHandler;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SinglePermissionRequest extends PermissionBuilder<PermissionRequest> {

    public SinglePermissionRequest(PermissionRequest builder) {
        super(builder);
    }

    @Override
    public void prepare() {
    }

    @Override
    public void tryExecute() {
        // Without permissions or a callback, the request silently does nothing. dispatchResult's
        // runnable calls callback without a null check.
        if (permissions == null || callback == null) {
            return;
        }
        execute();
    }

    @Override
    public void dispatchResult(final String[] permissions, final int[] grantResults) {
        MainThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                // A missing answer, where either array is null, is reported as a denial of every
                // requested permission.
                if (permissions == null || grantResults == null) {
                    callback.onDenied(Arrays.asList(SinglePermissionRequest.this.permissions));
                    return;
                }
                List<String> grantedPermissions = new ArrayList<>();
                List<String> deniedPermissions = new ArrayList<>();
                // grantResults is read at the same index as permissions, so the two arrays must be
                // the same length.
                for (int i = 0; i < permissions.length; ++i) {
                    String permission = permissions[i];
                    if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                        grantedPermissions.add(permission);
                    } else {
                        deniedPermissions.add(permission);
                    }
                }
                if (deniedPermissions.isEmpty()) {
                    callback.onDenied(grantedPermissions);
                } else {
                    callback.onResult(deniedPermissions, grantedPermissions);
                }
            }
        });
    }

    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public void requestPermission(Activity activity) {
        if (activity != null) {
            activity.requestPermissions(permissions, 1);
        }
    }
}
