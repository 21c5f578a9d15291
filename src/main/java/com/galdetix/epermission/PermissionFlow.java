/*
 * Drives permission requests and privacy-agreement prompts through static helpers. A request call
 * resets the static passedRequests and failedRequests lists and takes the head of a mutable
 * LinkInfo queue. It asks the runtime for that head's permissions and hands the result to
 * ListRequestCallback (group mode, requestType 0) or SingleRequestCallback (one-by-one,
 * requestType 1). Those callbacks and their dialog listeners record the head as passed or failed,
 * remove it, and call continueRequest, which requests the new head or, once the queue is empty,
 * reports both lists through notifyResult. Because the lists are static, starting a new flow
 * clears the results of one still running.
 */
package com.galdetix.epermission;

import app.model.LinkInfo;

import app.permission.ContextUtils2;
import app.permission.PermissionReporter;
import app.permission.PermissionSp;

import permission.callback.MultiPermissionCallback;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;

import androidx.annotation.RequiresApi;
import androidx.fragment.app.FragmentActivity;

import com.galdetix.permissionsdk.bean.PrivacyConfig;
import com.galdetix.permissionsdk.callback.IPermissionCallback;
import com.galdetix.permissionsdk.callback.IPermissionCheckCallback;
import com.galdetix.permissionsdk.callback.IPermissionSingleCheckCallback;
import com.galdetix.permissionsdk.listener.OnPrivacyCallback;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

class PermissionFlow {
    /**
     * Hold the outcomes of the current flow across asynchronous callbacks. Each entry point clears
     * them, and requestPermissions seeds passedRequests with groups that are already granted.
     */
    private static List<LinkInfo> passedRequests = new ArrayList<>();
    private static List<LinkInfo> failedRequests = new ArrayList<>();
    /**
     * Read by shouldShowPrivacy, so forceShow forces the dialog only while this is false; it
     * changes only through setPrivacyShown.
     */
    private static boolean sPrivacyShown = false;

    /**
     * Shows the plain privacy dialog when shouldShowPrivacy says so, and otherwise reports
     * agreement straight away. An inactive activity or a null config returns without calling the
     * callback at all.
     */
    static void checkPrivacy(final FragmentActivity activity, final PrivacyConfig config, final OnPrivacyCallback callback) {
        if (!ContextUtils2.isActivityActive(activity) || config == null) {
            return;
        }
        if (shouldShowPrivacy(activity, config)) {
            PermissionDialogs.showPrivacyDialog(activity, config, callback);
        } else {
            if (callback != null) {
                callback.onPrivacyAndProtocolAgreed();
            }
        }
    }

    /**
     * Callers add to the returned list directly; it is the live static list, not a copy.
     */
    static List getPassedRequests() {
        return passedRequests;
    }

    /**
     * Every queued and single-check request goes through here; the MultiPermissionCallback
     * receives the outcome.
     */
    private static void requestRuntime(Context context, MultiPermissionCallback callback, String... permissions) {
        EPermission.runtime(context, permissions).createRequest(callback);
    }

    static List getFailedRequests() {
        return failedRequests;
    }

    /**
     * Group-mode entry point. Groups that are already granted go to oldRequests. Ungranted ones go
     * to allRequests and are queued only when they are enabled or when needsRationale still allows
     * them. If nothing is queued, the caller gets granted=oldRequests and denied=allRequests with
     * result true; otherwise requestGroup starts the queue.
     */
    static void requestPermissions(FragmentActivity activity, IPermissionCallback callback, LinkInfo... infos) {
        PermissionReporter.loadGuideSetting();
        PermissionReporter.reportCallAuthor(activity);
        if (isBypassed()) {
            notifyResult(activity, callback, infos, null, true, 0);
            return;
        }
        if (activity == null) {
            // A missing activity fails the call and returns every group as denied.
            notifyResult(activity, callback, null, infos, false, 0);
            return;
        }
        if (infos == null || infos.length == 0) {
            notifyResult(activity, callback, infos, null, true, 0);
            return;
        }
        List<LinkInfo> needRequests = new ArrayList<>();
        List<LinkInfo> oldRequests = new ArrayList<>();
        List<LinkInfo> allRequests = new ArrayList<>();
        for (LinkInfo info : infos) {
            if (info != null) {
                if (!hasPermissions(activity, info.getUrls())) {
                    if (info.enabled) {
                        needRequests.add(info);
                    } else {
                        // Disabled groups are asked only while their per-permission flags allow
                        // it. requestGroup clears those flags when it requests a disabled group,
                        // so on a later call needsRationale returns false and the group is
                        // skipped.
                        if (needsRationale(info.getUrls())) {
                            needRequests.add(info);
                        }
                    }
                    allRequests.add(info);
                } else {
                    oldRequests.add(info);
                }
            }
        }
        // The version bump runs after the loop above. So on the first call, needsRationale still
        // sees the old value and takes its legacy branch; after that, 20002 >= 20000 selects the
        // per-permission flags.
        if (PermissionSp.getInt("sp_sdk_version_key", 0) < 20002) {
            PermissionSp.putInt("sp_sdk_version_key", 20002);
        }
        if (needRequests.size() == 0) {
            try {
                // Even with no request made, notifyResult clears show_permission_guide_key and
                // reports success, because result is true and requestType is 0.
                notifyResult(activity, callback, oldRequests.toArray(new LinkInfo[0]), allRequests.toArray(new LinkInfo[0]), true, 0);
            } catch (Throwable e) {
                e.printStackTrace();
                notifyResult(activity, callback, null, null, true, 0);
            }
            return;
        }
        // Shared results are reset before starting; already-granted groups count as passed in the
        // final report.
        passedRequests.clear();
        failedRequests.clear();
        passedRequests.addAll(oldRequests);
        requestGroup(activity, "", callback, needRequests);
    }

    /**
     * Counts how often a permission is found missing for a scene, under key
     * permission+scene+"scene" with default -1, and prompts only on the first check or when the
     * count reaches reqTime. With reqTime 3: the first call sees time -1, stores 0 and prompts.
     * The next two calls store 1 and 2 without prompting. The fourth stores 3, which is >= 3, so
     * the counter resets to 0 and it prompts again. The callback gets nextTime, not the reset
     * value.
     */
    static void checkSinglePermission(Context context, String permission, String scene, int reqTime, IPermissionSingleCheckCallback singleCallback) {
        String key = permission + scene + "scene";
        int time = PermissionSp.getInt(key, -1);
        if (isBypassed()) {
            if (singleCallback != null) {
                singleCallback.onCheckResult(permission, time, true);
            }
            return;
        }
        if (context == null) {
            if (singleCallback != null) {
                singleCallback.onCheckResult(permission, time, false);
            }
            return;
        }
        if (TextUtils.isEmpty(permission)) {
            if (singleCallback != null) {
                singleCallback.onCheckResult(permission, time, true);
            }
            return;
        }
        if (!hasPermissions(context, permission)) {
            // Stored before the decision, so calls that do not prompt still advance the count.
            int nextTime = time + 1;
            PermissionSp.putInt(key, nextTime);
            if (reqTime > 0) {
                if (time == -1 || nextTime >= reqTime) {
                    // Reset before the prompt, so the count restarts whether or not the user
                    // grants.
                    PermissionSp.putInt(key, 0);
                    PermissionReporter.reportRequest(context, "", permission, 1, scene);
                    requestRuntime(context, new MultiPermissionCallback() {
                        @Override
                        public void onResult(List<String> denied, List<String> granted) {
                            // This result path is always reported to the caller as not granted;
                            // the check only chooses which denial report is sent.
                            if (isPermanentlyDenied(context, permission)) {
                                PermissionReporter.reportForeverDenied(context, "", permission, 1, scene);
                            } else {
                                PermissionReporter.reportDenied(context, "", permission, 1, scene);
                            }
                            if (singleCallback != null) {
                                singleCallback.onCheckResult(permission, nextTime, false);
                            }
                        }

                        @Override
                        public void onDenied(List<String> granted) {
                            PermissionReporter.reportGranted(context, "", permission, 1, scene);
                            if (singleCallback != null) {
                                singleCallback.onCheckResult(permission, nextTime, true);
                            }
                        }
                    }, permission);
                } else {
                    if (singleCallback != null) {
                        singleCallback.onCheckResult(permission, nextTime, false);
                    }
                }
            } else {
                // A reqTime of 0 or less never prompts; the call only reports the advanced count
                // as not granted.
                if (singleCallback != null) {
                    singleCallback.onCheckResult(permission, nextTime, false);
                }
            }
        } else {
            // A grant resets the counter, yet the callback receives time + 1, which is 0 when no
            // count was stored.
            PermissionSp.putInt(key, 0);
            if (singleCallback != null) {
                singleCallback.onCheckResult(permission, time + 1, true);
            }
        }
    }

    /**
     * Like checkPrivacy, but uses the tab dialog when config.privacyUIConfig is set.
     */
    static void showPrivacyWithUi(final FragmentActivity activity, final PrivacyConfig config, final OnPrivacyCallback callback) {
        if (!ContextUtils2.isActivityActive(activity) || config == null) {
            return;
        }
        if (shouldShowPrivacy(activity, config)) {
            if (config.privacyUIConfig != null) {
                PermissionDialogs.showPrivacyTabDialog(activity, config, callback);
            } else {
                PermissionDialogs.showPrivacyDialog(activity, config, callback);
            }
        } else {
            if (callback != null) {
                callback.onPrivacyAndProtocolAgreed();
            }
        }
    }

    /**
     * Uses request() and maps its outcome directly: onResult gives granted and denied arrays, and
     * onDenied gives the granted array with null denied. A null context returns every permission
     * as denied; empty input returns it as granted.
     */
    static void checkPermissions(Context context, IPermissionCheckCallback checkCallback, String... permissions) {
        if (isBypassed()) {
            if (checkCallback != null) {
                checkCallback.onCheckResult(permissions, null);
            }
            return;
        }
        if (context == null) {
            if (checkCallback != null) {
                checkCallback.onCheckResult(null, permissions);
            }
            return;
        }
        if (permissions == null || permissions.length == 0) {
            if (checkCallback != null) {
                checkCallback.onCheckResult(permissions, null);
            }
            return;
        }
        EPermission.runtime(context, permissions).request(new MultiPermissionCallback() {
            @Override
            public void onResult(List<String> denied, List<String> granted) {
                // Exceptions from converting the lists or from the caller's callback are printed
                // and swallowed. A null list therefore delivers no result.
                try {
                    if (checkCallback != null) {
                        checkCallback.onCheckResult(granted.toArray(new String[0]), denied.toArray(new String[0]));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onDenied(List<String> granted) {
                try {
                    if (checkCallback != null) {
                        checkCallback.onCheckResult(granted.toArray(new String[0]), null);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * False for a null context; otherwise true only when every listed permission is granted.
     */
    static boolean hasPermissions(Context context, String... permissions) {
        return isBypassed() || (context != null && EPermission.runtime(context, permissions).isAllGranted());
    }

    /**
     * Shows the plain privacy dialog without consulting shouldShowPrivacy.
     */
    static void forcePrivacyDialog(FragmentActivity activity, final PrivacyConfig config, final OnPrivacyCallback callback) {
        if (!ContextUtils2.isActivityActive(activity) || config == null) {
            return;
        }
        PermissionDialogs.showPrivacyDialog(activity, config, callback);
    }

    /**
     * Decides whether the privacy dialog is due. forceShow wins until sPrivacyShown is set.
     * Otherwise the stored flag show_privacy_agreement_key (default true) must be set, and an app
     * updated after install (lastUpdateTime > firstInstallTime) sees the dialog only when
     * config.userFromUpdateShow is set. For example, flag true, an app updated since install and
     * userFromUpdateShow false give false.
     */
    static boolean shouldShowPrivacy(Context context, PrivacyConfig config) {
        if (context == null || config == null) {
            return false;
        }
        if (config.forceShow && !isPrivacyShown()) {
            return true;
        }
        boolean isUserFromUpdate = false;
        try {
            PackageInfo pack = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            long firInstallTime = pack.firstInstallTime;
            long lastUpdateTime = pack.lastUpdateTime;
            isUserFromUpdate = lastUpdateTime > firInstallTime;
        } catch (Throwable ex) {
            ex.printStackTrace();
        }
        boolean showPrivacyAgreement = PermissionSp.getBoolean("show_privacy_agreement_key", true);
        return showPrivacyAgreement && (!isUserFromUpdate || config.userFromUpdateShow);
    }

    /**
     * Chooses the tab or plain dialog like showPrivacyWithUi, but skips the shouldShowPrivacy
     * check.
     */
    static void showPrivacyDialogs(FragmentActivity activity, final PrivacyConfig config, final OnPrivacyCallback callback) {
        if (!ContextUtils2.isActivityActive(activity) || config == null) {
            return;
        }
        if (config.privacyUIConfig != null) {
            PermissionDialogs.showPrivacyTabDialog(activity, config, callback);
        } else {
            PermissionDialogs.showPrivacyDialog(activity, config, callback);
        }
    }

    /**
     * Runs after the user accepts a settings dialog: it dismisses that dialog and issues a
     * fragment-based request for the group. A grant adds info to the passed list and any other
     * outcome adds it to the failed list. Either way info leaves infos, and continueRequest moves
     * on in the given requestType.
     */
    static void showSettingDialog(final FragmentActivity activity, final int requestType, final LinkInfo info, final List<LinkInfo> infos, final IPermissionCallback callback) {
        if (activity == null || info == null || info.getUrls() == null) {
            // Bad input is treated as a failure, so the queue still advances and the caller still
            // gets a result.
            if (info != null) {
                failedRequests.add(info);
                infos.remove(info);
            }
            continueRequest(activity, "", callback, infos, requestType);
            return;
        }
        PermissionDialogs.dismissDialog(activity, "PmsSettingDialog");
        EPermission.runtime(activity, info.getUrls()).createFragmentRequest(new MultiPermissionCallback() {
            @Override
            public void onDenied(List<String> granted) {
                if (granted != null) {
                    for (String permission : granted) {
                        PermissionReporter.reportGoSettingGranted(activity, permission, requestType, info.label);
                    }
                }
                getPassedRequests().add(info);
                infos.remove(info);
                continueRequest(activity, "", callback, infos, requestType);
            }

            @Override
            public void onResult(List<String> denied, List<String> granted) {
                if (denied != null) {
                    for (String permission : denied) {
                        PermissionReporter.reportGoSettingDenied(activity, permission, requestType, info.label);
                    }
                }
                try {
                    failedRequests.add(info);
                    infos.remove(info);
                    continueRequest(activity, "", callback, infos, requestType);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private static boolean isBypassed() {
        return false;
    }

    @RequiresApi(api = Build.VERSION_CODES.R)
    public static boolean hasAllFilesAccess() {
        try {
            return Environment.isExternalStorageManager();
        } catch (Throwable e) {
            e.printStackTrace();
            return false;
        }
    }

    public static boolean isPrivacyShown() {
        return sPrivacyShown;
    }

    /**
     * One-by-one entry point. Unlike requestPermissions, it neither pre-sorts groups nor skips
     * disabled ones; requestOneByOne checks each head's grant state when it reaches it.
     */
    static void requestPermissionsOneByOne(FragmentActivity activity, IPermissionCallback callback, LinkInfo... infos) {
        if (isBypassed()) {
            notifyResult(activity, callback, infos, null, true, 1);
            return;
        }
        if (activity == null) {
            notifyResult(activity, callback, null, infos, false, 1);
            return;
        }
        if (infos == null || infos.length == 0) {
            notifyResult(activity, callback, null, null, true, 1);
            return;
        }
        passedRequests.clear();
        failedRequests.clear();
        // Copied into an ArrayList because Arrays.asList is fixed-size and the flow removes each
        // head as it resolves.
        requestOneByOne(activity, "", callback, new ArrayList<>(Arrays.asList(infos)));
    }

    /**
     * Only a successful group-mode result clears show_permission_guide_key and reports success.
     * The caller's callback, when non-null, is invoked for every outcome.
     */
    private static void notifyResult(Context context, IPermissionCallback callback, LinkInfo[] grantedRequests, LinkInfo[] deniedRequests, boolean result, int requestType) {
        if (result && requestType == 0) {
            PermissionSp.putBoolean("show_permission_guide_key", false);
            PermissionReporter.reportAuthorSuccess(context);
        }
        if (callback != null) {
            callback.onRequestPermissionResult(grantedRequests, deniedRequests, result);
        }
    }

    /**
     * Tells requestPermissions whether a disabled, ungranted group may still be asked. From stored
     * version 20000 on, it returns true if any permission's flag (default true) is still true.
     * Below that version it reads the global show_permission_guide_key. When that key is false, it
     * writes false for each permission, so the per-permission mode keeps skipping them later.
     */
    private static boolean needsRationale(String[] permissions) {
        boolean needsRationale = false;
        if (permissions == null || permissions.length == 0) {
            return false;
        }
        if (PermissionSp.getInt("sp_sdk_version_key", 0) >= 20000) {
            for (String permission : permissions) {
                needsRationale = PermissionSp.getBoolean(permission, true);
                if (needsRationale) {
                    return true;
                }
            }
        } else {
            needsRationale = PermissionSp.getBoolean("show_permission_guide_key", true);
            if (!needsRationale) {
                for (String permission : permissions) {
                    PermissionSp.putBoolean(permission, false);
                }
            }
        }
        return needsRationale;
    }

    // requestType 0 requests the group flow, 1 the one-by-one flow
    static void continueRequest(FragmentActivity activity, String group, IPermissionCallback callback, List<LinkInfo> infos, int requestType) {
        if (infos == null) {
            notifyResult(activity, callback, null, null, false, requestType);
            return;
        }
        if (infos.size() > 0) {
            if (requestType == 0) {
                requestGroup(activity, group, callback, infos);
            } else {
                requestOneByOne(activity, group, callback, infos);
            }
        } else {
            try {
                boolean result = true;
                // Group mode ends with result true even when groups failed, while one-by-one mode
                // fails if any failed group is enabled. For example, failed = [disabled A, enabled
                // B] gives false in mode 1 and true in mode 0.
                if (requestType == 1) {
                    if (failedRequests != null) {
                        for (LinkInfo linkInfo : failedRequests) {
                            if (linkInfo == null) {
                                continue;
                            }
                            if (linkInfo.enabled) {
                                result = false;
                                break;
                            }
                        }
                    }
                }
                notifyResult(activity, callback, passedRequests.toArray((new LinkInfo[0])), failedRequests.toArray(new LinkInfo[0]), result, requestType);
            } catch (Exception e) {
                e.printStackTrace();
                notifyResult(activity, callback, null, null, true, requestType);
            }
        }
    }

    /**
     * Requests the head group of needRequests with a ListRequestCallback that handles the rest of
     * the step. A head that is null or lists no permissions counts as passed without asking. An
     * empty list reports failure here; requestPermissions avoids that by returning earlier when
     * nothing is queued.
     */
    private static void requestGroup(FragmentActivity activity, String group, IPermissionCallback callback, List<LinkInfo> needRequests) {
        if (activity == null) {
            notifyResult(activity, callback, null, null, false, 0);
            return;
        }
        if (needRequests == null || needRequests.size() == 0) {
            notifyResult(activity, callback, null, null, false, 0);
            return;
        }
        final LinkInfo info = needRequests.get(0);
        if (info == null || info.getUrls() == null || info.getUrls().length == 0) {
            passedRequests.add(info);
            needRequests.remove(info);
            continueRequest(activity, "", callback, needRequests, 0);
            return;
        }
        for (String permission : info.getUrls()) {
            // Clearing the flag for a disabled group makes needsRationale skip it on later calls
            // once the version key is 20000 or more.
            if (!info.enabled) {
                PermissionSp.putBoolean(permission, false);
            }
            PermissionReporter.reportRequest(activity, group, permission, 0, null);
        }
        requestRuntime(activity, new ListRequestCallback(activity, group, info, needRequests, callback), info.getUrls());
    }

    public static void setPrivacyShown(boolean privacyShown) {
        sPrivacyShown = privacyShown;
    }

    /**
     * Same shape as requestGroup but in mode 1. A head that is already granted also passes without
     * a prompt, and reports carry info.label.
     */
    private static void requestOneByOne(FragmentActivity activity, String group, IPermissionCallback callback, List<LinkInfo> infos) {
        if (activity == null) {
            notifyResult(activity, callback, null, null, false, 1);
            return;
        }
        if (infos == null || infos.size() == 0) {
            notifyResult(activity, callback, null, null, false, 1);
            return;
        }
        final LinkInfo info = infos.get(0);
        if (info == null || info.getUrls() == null || info.getUrls().length == 0 || hasPermissions(activity, info.getUrls())) {
            passedRequests.add(info);
            infos.remove(info);
            continueRequest(activity, "", callback, infos, 1);
            return;
        }
        for (String permission : info.getUrls()) {
            PermissionReporter.reportRequest(activity, group, permission, 1, info.label);
        }
        requestRuntime(activity, new SingleRequestCallback(activity, group, info, infos, callback), info.getUrls());
    }

    /**
     * Returns EPermission's shouldShowAnyRationale for the given permissions. Callers use the
     * result to choose the settings-dialog path and the forever-denied report.
     */
    static boolean isPermanentlyDenied(final Context context, String... permission) {
        return EPermission.runtime(context, permission).shouldShowAnyRationale();
    }
}
