/*
 * Lifecycle of a dialog that DialogAppInstallForUpdateActivity hosts: the activity forwards its
 * create, click, back and destroy events, and dismiss closes the dialog.
 */
package com.jaltetor.upgradecore.interfacz;

import android.view.View;

import com.jaltetor.upgradecore.ui.DialogAppInstallForUpdateActivity;

/**
 * One of the dialogs DialogAppInstallForUpdateActivity hosts.
 */
public interface IUpdateDialog {
    void onCreate(DialogAppInstallForUpdateActivity activity);

    void onClick(DialogAppInstallForUpdateActivity activity, View view);

    void onBackPressed();

    void onDestory(DialogAppInstallForUpdateActivity activity);

    void dismiss();
}
