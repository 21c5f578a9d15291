/*
 * Shows one of several update dialogs inside a dialog-styled activity and passes the activity's
 * lifecycle, back-key and click events on to it. onCreate reads the "disableBackKey" extra,
 * inflates the root layout into rootLayout, then initDialog builds a dialog from the integer
 * "type" extra and calls its onCreate with this activity. A missing intent, or a type that matches
 * none of the constants, closes the activity at once. Every close goes through the overridden
 * finish, which removes the task and plays the dialog exit animation.
 */
package com.jaltetor.upgradecore.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import com.jaltetor.upgradecore.R;
import com.jaltetor.upgradecore.dialog.DownloadingDialogImpl;
import com.jaltetor.upgradecore.dialog.LoadingDialogImpl;
import com.jaltetor.upgradecore.dialog.NotWifiDialogImpl;
import com.jaltetor.upgradecore.dialog.UpdateDialogForceInstallationTipImpl;
import com.jaltetor.upgradecore.dialog.UpdateDialogImpl;
import com.jaltetor.upgradecore.interfacz.IUpdateDialog;

public class DialogAppInstallForUpdateActivity extends Activity implements View.OnClickListener{

    public static final int TYPE_LOADING = 1;
    public static final int TYPE_DOWNLOADING = 2;
    public static final int TYPE_UPDATE = 3;
    public static final int TYPE_NOT_WIFI = 4;
    public static final int TYPE_FORCE_INSTALL_TIP = 5;

    /**
     * Assigned in onCreate before initDialog runs, so it is already set when the chosen dialog's
     * onCreate receives this activity.
     */
    public FrameLayout rootLayout;

    private IUpdateDialog dialog;
    /**
     * When true, onBackPressed does nothing at all: neither the default handling nor the dialog
     * sees the key, and the activity stays open.
     */
    private boolean disableBackKey;

    @Override
    public void finish() {
        // finishAndRemoveTask takes the whole task out of the recent-apps list, not just this
        // activity; the transition override must follow it so dialog_out_dialog replaces the
        // default close animation, with 0 meaning no enter animation.
        finishAndRemoveTask();
        overridePendingTransition(0, R.anim.dialog_out_dialog);
    }

    private void initDialog(Intent intent) {
        if (intent == null) {
            finish();
            return;
        }
        // A missing extra gives 0, which matches no case, so the default branch leaves dialog null
        // and the activity finishes.
        int type = intent.getIntExtra("type", 0);
        switch (type) {
            case TYPE_LOADING:
                dialog = new LoadingDialogImpl();
                break;
            case TYPE_DOWNLOADING:
                dialog = new DownloadingDialogImpl();
                break;
            case TYPE_UPDATE:
                dialog = new UpdateDialogImpl();
                break;
            case TYPE_NOT_WIFI:
                dialog = new NotWifiDialogImpl();
                break;
            case TYPE_FORCE_INSTALL_TIP:
                dialog = new UpdateDialogForceInstallationTipImpl();
                break;
            default:
                dialog = null;
        }
        if (dialog != null) {
            dialog.onCreate(this);
        } else {
            finish();
        }
    }


    /**
     * True only for UpdateDialogImpl; false when the dialog is null or of any other type.
     */
    public boolean isUpdateDialog() {
        return dialog instanceof UpdateDialogImpl;
    }

    @Override
    public void onBackPressed() {
        if (!disableBackKey) {
            // The default back handling runs first, then the dialog is told, then finish is called
            // so the exit always goes through the overridden finish.
            super.onBackPressed();
            if (dialog != null) {
                dialog.onBackPressed();
            }
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        if (dialog != null) {
            dialog.onClick(this, v);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getIntent() != null) {
            disableBackKey = getIntent().getBooleanExtra("disableBackKey", false);
        }
        // Touches outside the window do not close it, so the dialog can only be left through its
        // own buttons or the back key.
        setFinishOnTouchOutside(false);
        setContentView(R.layout.update2345_dialog_root_layout);
        rootLayout = findViewById(R.id.update2345_dialog_root);
        initDialog(getIntent());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (dialog != null) {
            // The method name is spelled as the IUpdateDialog interface declares it.
            dialog.onDestory(this);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }
}
