/*
 * Handles the runtime result for the group at the head of the group-mode queue that
 * PermissionFlow.requestGroup builds. Denials are reported first. Then a settings or warning
 * dialog is shown with a listener that points back here, or the head goes straight to the shared
 * failed list. A full grant puts it on the passed list. Each path that resolves the head removes
 * it from infos before calling PermissionFlow.continueRequest, so the next head gets requested.
 */
package com.galdetix.epermission;

import app.model.LinkInfo;

import app.permission.PermissionReporter;

import permission.callback.MultiPermissionCallback;

import androidx.fragment.app.FragmentActivity;

import com.galdetix.permissionsdk.callback.IPermissionCallback;
import com.galdetix.permissionsdk.listener.OnConfirmClickListener;

import java.util.List;

final class ListRequestCallback extends MultiPermissionCallback {
    final FragmentActivity activity;
    final String group;
    final LinkInfo info;
    /**
     * The same pending list object requestGroup took the head from; removing info from it is what
     * advances the flow.
     */
    final List<LinkInfo> infos;
    final IPermissionCallback callback;

    ListRequestCallback(FragmentActivity activity, String group, LinkInfo info, List<LinkInfo> infos, IPermissionCallback callback) {
        this.activity = activity;
        this.group = group;
        this.info = info;
        this.infos = infos;
        this.callback = callback;
    }

    @Override
    public void onResult(List<String> denied, List<String> granted) {
        try {
            boolean isPermanentlyDeniedReq = false;
            if (denied != null) {
                // One check over all denied permissions labels every one of them, so a mixed batch
                // is reported entirely as forever-denied or entirely as denied.
                isPermanentlyDeniedReq = PermissionFlow.isPermanentlyDenied(activity, denied.toArray(new String[0]));
                for (String permission : denied) {
                    if (isPermanentlyDeniedReq) {
                        PermissionReporter.reportForeverDenied(activity, group, permission, 0, null);
                    } else {
                        PermissionReporter.reportDenied(activity, group, permission, 0, null);
                    }
                }
            }
            if (info.enabled) {
                if (isPermanentlyDeniedReq) {
                    // Reached only when denied is non-null, which is why the settings listener
                    // loops over it without a null check.
                    OnConfirmClickListener settingListener = new ListRequestSettingListener(this, denied);
                    PermissionDialogs.showSettingDialog(activity, 0, info, settingListener);
                } else {
                    // denied may be null here. The warning listener's positive click leaves info
                    // in infos, so the same group is requested again.
                    OnConfirmClickListener warningListener = new ListRequestWarningListener(this, denied);
                    PermissionDialogs.showWarningDialog(activity, 0, info, warningListener);
                }
            } else {
                // A disabled group gets no dialog: it fails at once and the queue moves on with an
                // empty group tag.
                PermissionFlow.getFailedRequests().add(info);
                infos.remove(info);
                PermissionFlow.continueRequest(activity, "", callback, infos, 0);
            }
        } catch (Exception e) {
            // A failure while reporting or showing a dialog is treated as a denial of this group,
            // so the queue still reaches notifyResult.
            e.printStackTrace();
            PermissionFlow.getFailedRequests().add(info);
            infos.remove(info);
            PermissionFlow.continueRequest(activity, "", callback, infos, 0);
        }
    }

    @Override
    public void onDenied(List<String> granted) {
        if (granted != null) {
            for (String permission : granted) {
                PermissionReporter.reportGranted(activity, group, permission, 0, null);
            }
        }
        PermissionFlow.getPassedRequests().add(info);
        infos.remove(info);
        PermissionFlow.continueRequest(activity, "", callback, infos, 0);
    }
}
