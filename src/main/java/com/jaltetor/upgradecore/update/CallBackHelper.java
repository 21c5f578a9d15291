/*
 * Holds one process-wide IUpgradeCallback in a static field and passes upgrade lifecycle events on
 * to it. Each forwarding method checks for null first, so events sent before setUpgradeCallback or
 * after unregisterUpgradeCallback are dropped silently. Only one callback is held at a time, and
 * each set call replaces the previous one.
 */
package com.jaltetor.upgradecore.update;

import com.jaltetor.commonlib.bean.UpgradeResponse;
import com.jaltetor.commonlib.interfacz.IUpgradeCallback;
import com.jaltetor.commonlib.utils.CommonUtil;
import com.jaltetor.commonlib.utils.NetStateUtils;

public class CallBackHelper {
    /**
     * Shared by every caller in the process; the last value set wins, and unregister resets it to
     * null.
     */
    private static IUpgradeCallback callback;

    public static void setUpgradeCallback(IUpgradeCallback upgradeCallback) {
        CallBackHelper.callback = upgradeCallback;
    }

    public static void unregisterUpgradeCallback() {
        CallBackHelper.callback = null;
    }

    private static boolean hasCallback() {
        return callback != null;
    }

    public static void onErrorUpgrade(int errorCode, String errorMessage) {
        if (hasCallback()) {
            callback.onErrorUpgrade(errorCode, errorMessage);
        }
    }

    public static void onFinishUpgrade() {
        if (hasCallback()) {
            callback.onFinishUpgrade();
        }
    }

    public static void onResponseUpgrade(UpgradeResponse response) {
        if (hasCallback()) {
            callback.onResponseUpgrade(response);
        }
    }

    public static void onStartUpgrade() {
        if (hasCallback()) {
            callback.onStartUpgrade();
        }
    }

    public static void onStaticDownload(boolean start) {
        if (hasCallback()) {
            callback.onStaticDownload(start);
        }
    }

    public static void onUpdateDialogDismiss(boolean buttonClick, boolean downloadStart) {
        if (hasCallback()) {
            // Adds a third value the caller does not pass: whether the device is on Wi-Fi at the
            // moment of dismissal, checked with the application context.
            callback.onUpdateDialogDismiss(buttonClick, downloadStart, NetStateUtils.isWifiNetwork(CommonUtil.getApplication()));
        }
    }

    public static void onUpdateDialogShow() {
        if (hasCallback()) {
            callback.onUpdateDialogShow();
        }
    }

    public static void onWifiDialogDismiss(boolean downloadStart) {
        if (hasCallback()) {
            callback.onWifiDialogDismiss(downloadStart);
        }
    }
}
