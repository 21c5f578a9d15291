/*
 * Holds a context and a permission array and decides, in stages, which permissions count as
 * granted. request first asks VendorPermissionChecker and reports its answer directly. Otherwise
 * requestMissingPermissions splits the names using PermissionChecker.hasPermissions and then
 * checkStrictly, and the wrapper in request re-checks names with context.checkPermission and may
 * run a SinglePermissionRequest on them. dispatchGrantResults turns a system result array into
 * lists. The create methods build MultiPermissionRequest, PlatformPermissionRequest or
 * FragmentPermissionRequest around this object and start them at once. PermissionTracker records
 * start, success and failure at each stage.
 */
package com.galdetix.epermission.runtime;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.galdetix.epermission.base.BasePermissionBuilder;

import permission.callback.MultiPermissionCallback;
import permission.util.Logger;
import permission.util.MainThreadHandler;
import permission.util.PermissionTracker;
import util.PermissionCleaner;
import util.VersionHelper;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class PermissionRequest extends BasePermissionBuilder<MultiPermissionRequest> {
    
    /**
     * The requested names, which every check walks in order. The array may be null: request-style
     * methods then do nothing, isAllGranted returns false and shouldShowAnyRationale returns true.
     */
    protected String[] permissions;
    
    public PermissionRequest(Context context, String[] permissions) {
        super(context);
        this.permissions = permissions;
    }

    /**
     * Asks an Activity directly. For any other context, or if the Activity call throws, it looks
     * up a public shouldShowRequestPermissionRationale(String) on the concrete PackageManager
     * class by reflection. Any failure, including no such method, yields false, as does a null
     * argument.
     */
    public static boolean shouldShowRationale(Context context, String permission) {
        if (context == null || permission == null) return false;
        if (context instanceof Activity) {
            try {
                Activity activity = (Activity) context;
                return activity.shouldShowRequestPermissionRationale(permission);
            } catch (Throwable ignored) {
            }
        }
        // Fall back to a reflective lookup on the package manager
        try {
            PackageManager pm = context.getPackageManager();
            Class<?> c = pm.getClass();
            Method method = c.getMethod("shouldShowRequestPermissionRationale", String.class);
            if (!method.isAccessible()) {
                // Needed so a public method declared on a non-public implementation class can
                // still be invoked without an IllegalAccessException.
                method.setAccessible(true);
            }
            return (boolean) method.invoke(pm, permission);
        } catch (Throwable ignored) {
            return false;
        }
    }

    @Override
    public void request(final MultiPermissionCallback callback) {
        // Returns without any callback when an argument is null, so a caller passing a null
        // callback gets no signal at all.
        if (context == null || permissions == null || callback == null) return;
        // handleGrantedPermissions returns true once the vendor check has answered and the
        // callback has been called; only when it returns false does the standard check run.
        if (handleGrantedPermissions(callback)) return;
        requestMissingPermissions(new MultiPermissionCallback() {
            @Override
            public void onResult(final List<String> grantedPermissions, final List<String> deniedPermissions) {
                // workList collects names from the first list that checkPermission reports as
                // granted for this process. It is filled only where
                // VersionHelper.supportsRuntimeCheck is true; otherwise it stays empty and both
                // lists pass straight through.
                List<String> workList = new ArrayList<>();
                if (VersionHelper.supportsRuntimeCheck()) {
                    for (String s : grantedPermissions) {
                        if (TextUtils.isEmpty(s) || context.checkPermission(s,
                                android.os.Process.myPid(),
                                android.os.Process.myUid()) != PackageManager.PERMISSION_GRANTED) {
                            continue;
                        }
                        workList.add(s);
                    }
                }
                if (!workList.isEmpty()) {
                    // These names are checked again in a SinglePermissionRequest, whose outcome
                    // moves entries from the first list into the second. If the first list ends up
                    // empty, onDenied is called with the second list instead of onResult. Both
                    // lists are the ones received from requestMissingPermissions and are changed
                    // in place.
                    new SinglePermissionRequest(PermissionRequest.this)
                            .setPermissions(workList.toArray(new String[0])).setCallback(new MultiPermissionCallback() {
                                @Override
                                public void onDenied(List<String> permissions) {
                                    // When the whole sub-request reports onDenied, every workList
                                    // name moves, whatever list it was given.
                                    deniedPermissions.addAll(workList);
                                    grantedPermissions.removeAll(workList);
                                    PermissionTracker.trackRuntimeSuccesses(context, grantedPermissions);
                                    PermissionTracker.trackRuntimeFailures(context, deniedPermissions);

                                    if (grantedPermissions.isEmpty()) {
                                        callback.onDenied(deniedPermissions);
                                    } else {
                                        callback.onResult(grantedPermissions, deniedPermissions);
                                    }
                                }

                                @Override
                                public void onResult(List<String> grantedList,
                                                     List<String> deniedList) {
                                    // Only names in the sub-request's second list move. For
                                    // example, with first list [A, B] and a result of ([B], [A]),
                                    // the first list becomes [B] and the second list gains A.
                                    deniedPermissions.addAll(deniedList);
                                    grantedPermissions.removeAll(deniedList);
                                    PermissionTracker.trackRuntimeSuccesses(context, grantedPermissions);
                                    PermissionTracker.trackRuntimeFailures(context, deniedPermissions);

                                    if (grantedPermissions.isEmpty()) {
                                        callback.onDenied(deniedPermissions);
                                    } else {
                                        callback.onResult(grantedPermissions, deniedPermissions);
                                    }
                                }
                            }).onExecute();
                } else {
                    PermissionTracker.trackRuntimeSuccesses(context, grantedPermissions);
                    PermissionTracker.trackRuntimeFailures(context, deniedPermissions);
                    if (callback != null) {
                        callback.onResult(grantedPermissions, deniedPermissions);
                    }
                }
            }

            @Override
            public void onDenied(List<String> deniedPermissions) {
                PermissionTracker.trackRuntimeFailures(context, deniedPermissions);
                if (callback != null) {
                    callback.onDenied(deniedPermissions);
                }
            }
        });
    }

    @Override
    public void dispatchGrantResults(int[] results, MultiPermissionCallback callback) {
        // Results are read by index, so results[i] must belong to permissions[i]; on a length
        // mismatch the result array is ignored and only the status checks decide.
        if (context == null || permissions == null || callback == null) return;
        List<String> grantedList = new ArrayList<>();
        List<String> deniedList = new ArrayList<>();
        // Each name is first tested with hasPermissions. Only names that pass are compared with
        // results[i], and a DENIED entry there also triggers PermissionCleaner.reset and a log
        // line before the name is counted as failed.
        for (int i = 0; i < permissions.length; i++) {
            String permission = permissions[i];
            PermissionTracker.trackRuntimeStart(context, permission);
            if (PermissionChecker.hasPermissions(context, permission)) {
                if (results != null && permissions.length == results.length
                        && results[i] == PackageManager.PERMISSION_DENIED) {
                    PermissionTracker.trackRuntimeFailed(context, permission);
                    PermissionCleaner.reset(context);
                    Logger.error("onPermissionResultFailed" + ":" + permission);
                    deniedList.add(permission);
                    continue;
                }

                // With no denied entry, checkStrictly decides, so a name can fail here even though
                // hasPermissions passed.
                if (PermissionChecker.checkStrictly(context, permission)) {
                    PermissionTracker.trackRuntimeSuccess(context, permission);
                    grantedList.add(permission);
                } else {
                    PermissionTracker.trackRuntimeFailed(context, permission);
                    deniedList.add(permission);
                }
            } else {
                PermissionTracker.trackRuntimeFailed(context, permission);
                deniedList.add(permission);
            }
        }
        if (deniedList.isEmpty()) {
            callback.onDenied(grantedList);
        } else {
            callback.onResult(deniedList, grantedList);
        }
    }

    @Override
    public void requestPermissions(Activity activity, int requestCode) {
        // Hands the system request to PermissionLauncher with the caller's code;
        // FragmentPermissionRequest passes 1.
        PermissionLauncher.launch(activity, requestCode);
    }

    /**
     * Returns false only when VendorPermissionChecker gives null, meaning it has no answer, so the
     * caller falls back to the standard check. grants is read by the same index as permissions.
     * With null arguments it returns true without calling back.
     */
    private boolean handleGrantedPermissions(MultiPermissionCallback callback) {
        if (context == null || permissions == null || callback == null) return true;
        boolean[] grants = VendorPermissionChecker.checkVendorPermissions(context, permissions);
        if (grants == null) return false;

        List<String> grantedPermission = new ArrayList<>();
        List<String> deniedPermission = new ArrayList<>();
        for (int i = 0; i < grants.length; i++) {
            if (grants[i]) {
                grantedPermission.add(permissions[i]);
            } else {
                deniedPermission.add(permissions[i]);
            }
        }
        if (deniedPermission.isEmpty()) {
            callback.onDenied(grantedPermission);
        } else {
            callback.onResult(deniedPermission, grantedPermission);
        }
        return true;
    }

    private void requestMissingPermissions(final MultiPermissionCallback callback) {
        if (context == null || permissions == null || callback == null) return;
        // These lists are final because the posted runnables and the sub-request callback keep
        // adding to them after this method returns.
        final List<String> grantedPermission = new ArrayList<>();
        final List<String> deniedPermission = new ArrayList<>();
        for (String permission : permissions) {
            PermissionTracker.trackRuntimeStart(context, permission);
            boolean granted = PermissionChecker.hasPermissions(context, permission);
            if (granted) {
                grantedPermission.add(permission);
            } else {
                deniedPermission.add(permission);
            }
        }
        // If no name passes hasPermissions, the lists are passed to the callback unchanged, posted
        // to the main thread.
        if (grantedPermission.isEmpty()) {
            MainThreadHandler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onResult(deniedPermission, grantedPermission);
                }
            });
            return;
        }

        // Names that passed hasPermissions are re-checked with checkStrictly on the main thread,
        // and failures join the other list. For example, if A and B pass but B fails the strict
        // check, B is appended to that list and only A stays.
        if (!PermissionHelper.isSpecialDevice(permissions)) {
            MainThreadHandler.post(new Runnable() {
                @Override
                public void run() {
                    List<String> needsRationalePermissions = new ArrayList<>();
                    for (String permission : grantedPermission) {
                        if (TextUtils.isEmpty(permission)) {
                            continue;
                        }

                        if (!PermissionChecker.checkStrictly(context, permission)) {
                            deniedPermission.add(permission);
                        } else {
                            needsRationalePermissions.add(permission);
                        }
                    }

                    if (deniedPermission.isEmpty()) {
                        callback.onDenied(needsRationalePermissions);
                    } else {
                        callback.onResult(deniedPermission, needsRationalePermissions);
                    }
                }
            });
            return;
        }

        // Otherwise the names that passed hasPermissions go through a SinglePermissionRequest, and
        // its outcome is merged with the names that failed hasPermissions.
        new SinglePermissionRequest(this)
                .setPermissions(grantedPermission.toArray(new String[0]))
                .setCallback(new MultiPermissionCallback() {
                    @Override
                    public void onResult(List<String> grantedList, List<String> deniedList) {
                        deniedPermission.addAll(grantedList);
                        callback.onResult(deniedPermission, deniedList);
                    }

                    @Override
                    public void onDenied(List<String> permissions) {
                        if (deniedPermission.isEmpty()) {
                            callback.onDenied(permissions);
                            return;
                        }
                        callback.onResult(deniedPermission, permissions);
                    }
                })
                .onExecute();
    }

    /**
     * Each create method builds the wrapper, gives it this request's permission array and the
     * callback, and calls onExecute before returning, so the returned object has already started.
     */
    @Override
    public MultiPermissionRequest createRequest(MultiPermissionCallback callback) {
        MultiPermissionRequest builder = new MultiPermissionRequest(this);
        builder.setCallback(callback);
        builder.setPermissions(permissions);
        builder.onExecute();
        return builder;
    }

    /**
     * Uses the vendor check when it has an answer: true only if every entry is true, and true for
     * an empty array. Otherwise a name counts as denied if it fails hasPermissions or, unless
     * isSpecialDevice, fails checkStrictly. Denied names can still be rescued by
     * context.checkPermission.
     */
    public boolean isAllGranted() {
        if (context == null || permissions == null) {
            return false;
        }
        boolean[] grants = VendorPermissionChecker.checkVendorPermissions(context, permissions);
        if (grants != null) {
            //全部授权
            for (boolean grant : grants) {
                if (!grant) {
                    return false;
                }
            }
            return true;
        }

        List<String> grantedPermissions = new ArrayList<>();
        List<String> deniedPermissions = new ArrayList<>();
        for (String permission : permissions) {
            PermissionTracker.trackRuntimeStart(context, permission);
            boolean granted = PermissionChecker.hasPermissions(context, permission);
            if (granted) {
                PermissionTracker.trackRuntimeSuccess(context, permission);
                grantedPermissions.add(permission);
            } else {
                PermissionTracker.trackRuntimeFailed(context, permission);
                deniedPermissions.add(permission);
            }
        }
        if (!grantedPermissions.isEmpty() && !PermissionHelper.isSpecialDevice(permissions)) {
            List<String> needsRequestPermission = new ArrayList<>();
            for (String permission : grantedPermissions) {
                if (!PermissionChecker.checkStrictly(context, permission)) {
                    deniedPermissions.add(permission);
                } else {
                    needsRequestPermission.add(permission);
                }
            }

            if (needsRequestPermission.size() > 0) {
                grantedPermissions.removeAll(needsRequestPermission);
            }
        }

        if (!deniedPermissions.isEmpty()) {
            List<String> cacheGranted = new ArrayList<>();
            // The self-check runs only where VersionHelper.supportsSelfCheck holds. For example,
            // if A failed hasPermissions but checkPermission reports A as GRANTED, A leaves the
            // denied list, and the method returns true if nothing else is denied.
            if (VersionHelper.supportsSelfCheck()) {
                for (String p : permissions) {
                    if (TextUtils.isEmpty(p)) continue;
                    int result = context.checkPermission(p,
                            android.os.Process.myPid(), android.os.Process.myUid());
                    if (result == PackageManager.PERMISSION_GRANTED) {
                        cacheGranted.add(p);
                    }
                }
            }
            if (!cacheGranted.isEmpty()) {
                deniedPermissions.removeAll(cacheGranted);
                grantedPermissions.addAll(cacheGranted);
            }
        }
        return deniedPermissions.isEmpty();
    }

    public PlatformPermissionRequest createPlatformRequest(MultiPermissionCallback callback) {
        PlatformPermissionRequest builder = new PlatformPermissionRequest(this);
        builder.setCallback(callback);
        builder.setPermissions(permissions);
        builder.onExecute();
        return builder;
    }

    public FragmentPermissionRequest createFragmentRequest(MultiPermissionCallback callback) {
        FragmentPermissionRequest builder = new FragmentPermissionRequest(this);
        builder.setPermissions(permissions).setCallback(callback).onExecute();
        return builder;
    }

    /**
     * Returns true as soon as any name has no rationale to show, including any failure inside
     * shouldShowRationale. It also returns true when permissions is null. It returns false only
     * when every name wants a rationale, which includes an empty array.
     */
    public boolean shouldShowAnyRationale() {
        if (permissions != null) {
            //检测权限是否全部被拒绝且选择不再提示
            for (String permission : permissions) {
                if (!shouldShowRationale(context, permission)) {
                    return true;
                }
            }
            return false;
        } else {
            return true;
        }
    }
}
