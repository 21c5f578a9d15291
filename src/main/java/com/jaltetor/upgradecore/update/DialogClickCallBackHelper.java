/*
 * Holds a single static IUpgradeDialogClickCallback and passes three dialog click events to it,
 * confirm, close and ignore-this-version, only while one is set. Clicks reported while none is
 * registered are dropped silently.
 */
package com.jaltetor.upgradecore.update;

import com.jaltetor.commonlib.bean.UpgradeResponse;
import com.jaltetor.commonlib.interfacz.IUpgradeDialogClickCallback;

public class DialogClickCallBackHelper {
    /**
     * Replaced by each setUpgradeClickCallback call and cleared by unregisterUpgradeClickCallback;
     * only one listener at a time.
     */
    private static IUpgradeDialogClickCallback callback;

    public static void setUpgradeClickCallback(IUpgradeDialogClickCallback upgradeClickCallback) {
        DialogClickCallBackHelper.callback = upgradeClickCallback;
    }

    public static void unregisterUpgradeClickCallback() {
        DialogClickCallBackHelper.callback = null;
    }

    private static boolean hasCallback() {
        return callback != null;
    }

    public static void clickConfirmUpdate(UpgradeResponse response) {
        if (hasCallback()) {
            callback.clickConfirmUpdate(response);
        }
    }

    public static void clickDialogClose() {
        if (hasCallback()) {
            callback.clickDialogClose();
        }
    }

    public static void clickIgnoreThisVersion(UpgradeResponse response) {
        if (hasCallback()) {
            callback.clickIgnoreThisVersion(response);
        }
    }
}
