/*
 * Red-themed variant of the default upgrade dialog maker; it swaps in only its own fallback header
 * image and its own layout resource.
 */
package com.jaltetor.upgradeui.widget.theme;

import com.jaltetor.upgradeui.R;
import com.jaltetor.upgradeui.widget.dialog.DefaultUpgradeDialogMaker;

/**
 *
 * 展示框UI
 *
 */
public class RedThemeUpgradeDialogMaker extends DefaultUpgradeDialogMaker
{

    @Override
    protected int getDefaultImageId() {
        return R.drawable.upgrade_image_theme_red;
    }

    @Override
    public int getContentViewId() {
        return R.layout.update2345_dialog_update_theme_red;
    }

}
