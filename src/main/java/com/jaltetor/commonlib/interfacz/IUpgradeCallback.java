/*
 * Hooks for each stage of an upgrade run: its start and finish, the server's answer, a download
 * starting, the update and Wi-Fi dialogs showing or closing, and errors.
 */
package com.jaltetor.commonlib.interfacz;

import com.jaltetor.commonlib.bean.UpgradeResponse;

/**
 * The app's listener of one upgrade run.
 */
public interface IUpgradeCallback {
    void onStartUpgrade();

    void onResponseUpgrade(UpgradeResponse response);

    void onStaticDownload(boolean start);

    void onUpdateDialogShow();

    /**
     * The flags tell whether a button closed the dialog, whether a download began and whether the
     * device was on Wi-Fi.
     */
    void onUpdateDialogDismiss(boolean buttonClick, boolean downloadStart, boolean isWifi);

    void onWifiDialogDismiss(boolean downloadStart);

    void onErrorUpgrade(int errorCode, String errorMessage);

    void onFinishUpgrade();
}
