/*
 * Handles both buttons of the settings dialog shown after a denial in one-by-one mode, logging the
 * choice for each denied permission. Declining closes the dialog and fails the head at once.
 * Accepting hands off to PermissionFlow.showSettingDialog, which requests again and records the
 * result itself.
 */
package com.galdetix.epermission;

import app.permission.PermissionReporter;

import android.view.View;

import com.galdetix.permissionsdk.listener.OnConfirmClickListener;

import java.util.List;

class SingleRequestSettingListener implements OnConfirmClickListener {
    final SingleRequestCallback owner;
    /**
     * Never null: SingleRequestCallback builds this listener only after it has a non-null denied
     * list.
     */
    final List permissions;

    SingleRequestSettingListener(SingleRequestCallback owner, List permissions) {
        this.owner = owner;
        this.permissions = permissions;
    }

    @Override
    public void onNegativeClick(View v) {
        {
            for (String permission : (List<String>) permissions){
                PermissionReporter.reportSettingClick(owner.activity, permission, "setting_dialog", "#not_setting", 1, owner.info.label);
            }
        }
        PermissionDialogs.dismissDialog(owner.activity, "PmsSettingDialog");
        // Same bookkeeping as the other failure paths: record, remove and continue in mode 1, so
        // the caller still gets a result.
        PermissionFlow.getFailedRequests().add(owner.info);
        owner.infos.remove(owner.info);
        PermissionFlow.continueRequest(owner.activity, "", owner.callback, owner.infos, 1);
    }

    @Override
    public void onPositiveClick(View v) {
        {
            for (String permission : (List<String>) permissions){
                PermissionReporter.reportSettingClick(owner.activity, permission, "setting_dialog", "#go_setting", 1, owner.info.label);
            }
        }
        PermissionFlow.showSettingDialog(owner.activity, 1, owner.info, owner.infos, owner.callback);
    }
}
