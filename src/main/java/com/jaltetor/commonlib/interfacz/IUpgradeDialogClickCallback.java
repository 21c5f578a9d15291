package com.jaltetor.commonlib.interfacz;

import com.jaltetor.commonlib.bean.UpgradeResponse;

/**
 * Takes the upgrade dialog's clicks when the answer asks for them (is_download_return 1).
 */
public interface IUpgradeDialogClickCallback {
    /**
     * The confirm and ignore clicks carry the offered response; close carries none.
     */
    void clickConfirmUpdate(UpgradeResponse response);

    void clickDialogClose();

    void clickIgnoreThisVersion(UpgradeResponse response);
}
