/*
 * Supplies a loading indicator: bindContentView loads an animation and finds the image view in the
 * inflated layout, startLoading plays the animation on that view and stopLoading clears it. Both
 * calls do nothing until bindContentView has run with a non-null view, and again after destory
 * nulls the fields.
 */
package com.jaltetor.upgradeui.widget.dialog;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.jaltetor.commonlib.interfacz.ILoadingDialogMaker;
import com.jaltetor.commonlib.utils.CommonUtil;
import com.jaltetor.upgradeui.R;

public class DefaultLoadingDialogMaker implements ILoadingDialogMaker {

    private ImageView loadingView;
    private Animation loadingAnimation;

    @Override
    public void bindContentView(View contentView) {
        if (contentView != null) {
            // the generated R: upgradeui.R's anim number (type 0x01) can't be pinned, aapt 1 keeps 0x01 for attr
            loadingAnimation = AnimationUtils.loadAnimation(CommonUtil.getContext(), com.jaltetor.upgradecore.R.anim.update2345_loading_progress);
            loadingView = contentView.findViewById(R.id.update2345_load_progressBar);
        }
    }

    @Override
    public void destory() {
        loadingView = null;
        loadingAnimation = null;
    }

    @Override
    public int getContentViewId() {
        return R.layout.update2345_download_progress;
    }

    @Override
    public void startLoading() {
        if (loadingView != null && loadingAnimation != null) {
            loadingView.startAnimation(loadingAnimation);
        }
    }

    @Override
    public void stopLoading() {
        if (loadingView != null) {
            // clearAnimation does not need an animation to be running, so stopLoading is harmless
            // even if startLoading never ran.
            loadingView.clearAnimation();
        }
    }
}
