/*
 * Handles the warning dialog shown in group mode after an ordinary denial. A positive click logs
 * each denied permission, closes the dialog and resumes the queue. The head is still in infos, so
 * requestGroup asks for the same group again.
 */
package com.galdetix.epermission;

import app.permission.PermissionReporter;

import android.view.View;

import com.galdetix.permissionsdk.listener.OnConfirmClickListener;

import java.util.List;

class ListRequestWarningListener implements OnConfirmClickListener {
    final ListRequestCallback owner;
    /**
     * May be null, because ListRequestCallback passes its denied list through without checking it.
     */
    final List permissions;

    ListRequestWarningListener(ListRequestCallback owner, List permissions) {
        this.owner = owner;
        this.permissions = permissions;
    }

    @Override
    public void onNegativeClick(View v) {
    }

    @Override
    public void onPositiveClick(View v) {
        {
            if (permissions != null){
                for (String permission : (List<String>) permissions){
                    PermissionReporter.reportSettingClick(owner.activity, permission, "warning_dialog", "#known", 0, owner.info.label);
                }
            }
        }
        PermissionDialogs.dismissDialog(owner.activity, "PmsWarningDialog");
        // The "#warning_dialog" tag is forwarded as the group, so the retried request's reports
        // carry it.
        PermissionFlow.continueRequest(owner.activity, "#warning_dialog", owner.callback, owner.infos, 0);
    }
}
