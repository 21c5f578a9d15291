/*
 * Handles the warning dialog shown after a first ordinary denial in one-by-one mode. Its positive
 * click logs each denied permission, closes the dialog and resumes the queue. Since the head is
 * still in infos, requestOneByOne asks for it again.
 */
package com.galdetix.epermission;

import app.permission.PermissionReporter;

import android.view.View;

import com.galdetix.permissionsdk.listener.OnConfirmClickListener;

import java.util.List;

class SingleRequestWarningListener implements OnConfirmClickListener {
    final SingleRequestCallback owner;
    /**
     * May be null, because SingleRequestCallback can pass a null denied list; hence the check
     * before the loop.
     */
    final List permissions;

    SingleRequestWarningListener(SingleRequestCallback owner, List permissions) {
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
                    PermissionReporter.reportSettingClick(owner.activity, permission, "warning_dialog", "#known", 1, owner.info.label);
                }
            }
        }
        PermissionDialogs.dismissDialog(owner.activity, "PmsWarningDialog");
        // The "#warning_dialog" tag reaches requestOneByOne, which passes it to reportRequest for
        // the retried group.
        PermissionFlow.continueRequest(owner.activity, "#warning_dialog", owner.callback, owner.infos, 1);
    }
}
