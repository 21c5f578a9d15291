/*
 * Handles the runtime result for the head of a one-by-one queue. A grant marks the head as passed.
 * A denial is reported with the group's label and then leads to a settings dialog, a single
 * warning dialog or direct failure, depending on the denial check and info.visible. Paths that
 * resolve the head remove it from infos and call continueRequest with requestType 1. Dialog paths
 * leave that to the listeners, which hold this object as owner.
 */
package com.galdetix.epermission;

import app.model.LinkInfo;

import app.permission.PermissionReporter;

import permission.callback.MultiPermissionCallback;

import androidx.fragment.app.FragmentActivity;

import com.galdetix.permissionsdk.callback.IPermissionCallback;
import com.galdetix.permissionsdk.listener.OnConfirmClickListener;

import java.util.List;

final class SingleRequestCallback extends MultiPermissionCallback {
    final FragmentActivity activity;
    final String group;
    final LinkInfo info;
    /**
     * The shared pending queue from requestOneByOne; removing info from it advances the flow.
     */
    final List<LinkInfo> infos;
    final IPermissionCallback callback;

    SingleRequestCallback(FragmentActivity activity, String group, LinkInfo info, List<LinkInfo> infos, IPermissionCallback callback) {
        this.activity = activity;
        this.group = group;
        this.info = info;
        this.infos = infos;
        this.callback = callback;
    }

    @Override
    public void onResult(List<String> denied, List<String> granted) {
        boolean isPermanentlyDeniedReq = false;
        if (denied != null) {
            // One check for all denied permissions labels every report the same way.
            isPermanentlyDeniedReq = PermissionFlow.isPermanentlyDenied(activity, denied.toArray(new String[0]));
            for (String permission : denied) {
                if (isPermanentlyDeniedReq) {
                    PermissionReporter.reportForeverDenied(activity, group, permission, 1, info.label);
                } else {
                    PermissionReporter.reportDenied(activity, group, permission, 1, info.label);
                }
            }
        }
        if (isPermanentlyDeniedReq) {
            // Reachable only with a non-null denied list, so the settings listener loops without a
            // null check.
            OnConfirmClickListener settingListener = new SingleRequestSettingListener(this, denied);
            PermissionDialogs.showSettingDialog(activity, 1, info, settingListener);
        } else {
            if (info.visible) {
                // the warning dialog is shown only once; a second denial gives up
                if (info.checked) {
                    // checked lives on the LinkInfo itself, so resetting it lets a later flow that
                    // uses the same object show the warning again.
                    info.checked = false;
                    PermissionFlow.getFailedRequests().add(info);
                    infos.remove(info);
                    PermissionFlow.continueRequest(activity, "", callback, infos, 1);
                } else {
                    // The warning's positive click re-requests the same head, because info is
                    // still in infos; a second denial then lands in the branch above.
                    info.checked = true;
                    OnConfirmClickListener warningListener = new SingleRequestWarningListener(this, denied);
                    PermissionDialogs.showWarningDialog(activity, 1, info, warningListener);
                }
            } else {
                // Invisible groups fail on the first denial without a dialog.
                PermissionFlow.getFailedRequests().add(info);
                infos.remove(info);
                PermissionFlow.continueRequest(activity, "", callback, infos, 1);
            }
        }
    }

    @Override
    public void onDenied(List<String> granted) {
        if (granted != null) {
            for (String permission : granted) {
                PermissionReporter.reportGranted(activity, group, permission, 1, info.label);
            }
        }
        PermissionFlow.getPassedRequests().add(info);
        infos.remove(info);
        PermissionFlow.continueRequest(activity, "", callback, infos, 1);
    }
}
