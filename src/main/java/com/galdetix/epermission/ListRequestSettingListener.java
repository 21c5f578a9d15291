/*
 * Handles the settings dialog shown after a group-mode denial that the check judges permanent. A
 * positive click logs each denied permission and hands the group to
 * PermissionFlow.showSettingDialog, which requests again and records the outcome itself.
 */
package com.galdetix.epermission;

import app.permission.PermissionReporter;

import android.view.View;

import com.galdetix.permissionsdk.listener.OnConfirmClickListener;

import java.util.List;

class ListRequestSettingListener implements OnConfirmClickListener {
    final ListRequestCallback owner;
    /**
     * Never null here: ListRequestCallback creates this listener only after it has a non-null
     * denied list.
     */
    final List permissions;

    ListRequestSettingListener(ListRequestCallback owner, List permissions) {
        this.owner = owner;
        this.permissions = permissions;
    }

    @Override
    public void onNegativeClick(View v) {
    }

    @Override
    public void onPositiveClick(View v) {
        {
            for (String permission : (List<String>) permissions){
                PermissionReporter.reportSettingClick(owner.activity, permission, "setting_dialog", "#go_setting", 0, owner.info.label);
            }
        }
        PermissionFlow.showSettingDialog(owner.activity, 0, owner.info, owner.infos, owner.callback);
    }
}
