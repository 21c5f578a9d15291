/*
 * Runs a multi-permission request in stages that share two stored lists. tryExecute asks the
 * wrapped PermissionRequest which permissions are denied and which are granted, and stores both
 * lists. Unless the callback intercepts, it then calls execute. requestPermission asks the system
 * only for the stored denied list. dispatchResult puts the system's answer back into the original
 * permission order, passes it to the wrapped request for final lists, records tracking events and
 * forwards the outcome on the main thread. requestPermission does nothing while deniedPermissions
 * is still null, so the first check has to report before the system request means anything.
 */
package com.galdetix.epermission.runtime;

import com.galdetix.epermission.base.PermissionBuilder;

import permission.util.MainThreadHandler;
import permission.util.PermissionTracker;
import permission.callback.MultiPermissionCallback;

import android.annotation.TargetApi;
import android.app.Activity;
import android.os.Build;

import java.util.List;

public class MultiPermissionRequest extends PermissionBuilder<PermissionRequest> {

    /**
     * Lists from the wrapped request's first check in tryExecute; both are null until that
     * callback runs. deniedPermissions decides what requestPermission sends to the system and
     * which results dispatchResult tracks.
     */
    protected List<String> deniedPermissions;
    protected List<String> grantedPermissions;

    public MultiPermissionRequest(PermissionRequest builder) {
        super(builder);
    }

    @Override
    public void prepare() {
        // Reports the lists stored by the first check, posted to the main thread. Both are still
        // null if tryExecute's check has not reported yet.
        MainThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onResult(deniedPermissions, grantedPermissions);
                }
            }
        });
    }

    @Override
    public void tryExecute() {
        // With nothing to ask, or no wrapped request, the request ends at once with onDenied(null)
        // and no tracking.
        if (permissions == null || permissions.length == 0 || builder == null) {
            if (callback != null) {
                callback.onDenied(null);
            }
            return;
        }
        // The wrapped request decides which permissions still need asking. Its answer is stored
        // before execute runs, so requestPermission can read deniedPermissions.
        builder.request(new MultiPermissionCallback() {
            @Override
            public void onResult(List<String> denied, List<String> granted) {
                deniedPermissions = denied;
                grantedPermissions = granted;
                if (callback != null) {
                    // If interceptRequest returns true, execute is not called here; the callback
                    // receives this request object along with the denied list.
                    if (!callback.interceptRequest(context, denied, MultiPermissionRequest.this)) {
                        execute();
                    }
                } else
                    execute();
            }

            // A denial from the first check is passed straight to the callback.
            @Override
            public void onDenied(List<String> permissions) {
                if (callback != null) {
                    callback.onDenied(permissions);
                }
            }
        });
    }

    @Override
    public void dispatchResult(final String[] permissions, final int[] grantResults) {
        MainThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                // 按原始请求的权限顺序整理授权结果
                int[] originGrantResults = new int[MultiPermissionRequest.this.permissions.length];
                if (permissions != null && grantResults != null) {
                    for (int i = 0; i < MultiPermissionRequest.this.permissions.length; ++i) {
                        String permission = MultiPermissionRequest.this.permissions[i];
                        for (int j = 0; j < permissions.length; ++j) {
                            if (permission.equals(permissions[j])) {
                                originGrantResults[i] = grantResults[j];
                                break;
                            }
                        }
                    }
                }
                // The wrapped request turns the ordered results into final lists. Only permissions
                // that were in the first check's denied list, meaning those actually sent to the
                // system, are tracked as failed or succeeded.
                builder.dispatchGrantResults(originGrantResults, new MultiPermissionCallback() {
                    @Override
                    public void onResult(List<String> deniedPermissions, List<String> grantedPermissions) {
                        if (MultiPermissionRequest.this.deniedPermissions != null) {
                            for (String fail : deniedPermissions) {
                                if(MultiPermissionRequest.this.deniedPermissions.contains(fail)) {
                                    PermissionTracker.trackRequestRuntimeFailed(context, fail);
                                }
                            }
                            for (String success : grantedPermissions) {
                                if(MultiPermissionRequest.this.deniedPermissions.contains(success)) {
                                    PermissionTracker.trackRequestRuntimeSuccess(context, success);
                                }
                            }
                        }
                        if (callback != null) {
                            callback.onResult(deniedPermissions, grantedPermissions);
                        }
                    }

                    @Override
                    public void onDenied(List<String> permissions) {
                        if (MultiPermissionRequest.this.deniedPermissions != null) {
                            PermissionTracker.trackRequestRuntimeSuccesses(context, MultiPermissionRequest.this.deniedPermissions);
                        }
                        if (callback != null) {
                            callback.onDenied(permissions);
                        }
                    }
                });
            }
        });
    }

    @Override
    public void execute() {
        super.execute();
    }

    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public void requestPermission(Activity activity) {
        try {
            // Only the permissions found denied by the first check are requested, with request
            // code 1, and the start is tracked just before the call. An exception from the call is
            // printed and swallowed.
            if (activity != null && deniedPermissions != null) {
                PermissionTracker.trackRequestRuntimeStarts(context, deniedPermissions);
                activity.requestPermissions(deniedPermissions.toArray(new String[0]), 1);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
