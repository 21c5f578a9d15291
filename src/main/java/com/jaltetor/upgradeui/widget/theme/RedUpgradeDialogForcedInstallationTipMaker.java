/*
 * Builds the red forced-installation tip dialog. setCustomStyle stores an optional header image
 * URL and three colors. bindContentView then finds the child views in the inflated layout and
 * applies that styling, and the getters hand those views to the caller. Styling is read only
 * during binding, so setCustomStyle must be called before bindContentView to have any effect. The
 * details toggle switches between an open and a close icon while hiding or showing the update log,
 * and destory drops every view reference.
 */
package com.jaltetor.upgradeui.widget.theme;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jaltetor.commonlib.interfacz.IForcedInstallationTipDialogMaker;
import com.jaltetor.commonlib.utils.ImageLoader;
import com.jaltetor.upgradeui.R;

/**
 *
 * 重要升级弹窗
 *
 */
public class RedUpgradeDialogForcedInstallationTipMaker implements IForcedInstallationTipDialogMaker {

    private TextView updateLogView;
    private LinearLayout controlUpdateDetail;
    private ProgressBar progressBar;
    private ImageView detailsToggleView;
    private ImageView headImage;
    private TextView findVersionView;

    private ImageView cancelButton;
    private TextView versionTitleView;

    /**
     * Each color uses 0 as "not set" and is applied only when nonzero, so a fully transparent
     * black cannot be requested.
     */
    private int textColor;
    private int iconColor;
    private int progressColor;
    private String imageUrl;

    @Override
    public void hideDetailsView() {
        // Setting a new image resource replaces the drawable, so the tint must be applied again
        // after each swap; without this, the toggle would show the icon's own color.
        detailsToggleView.setImageResource(R.drawable.update_red_open);
        updateLogView.setVisibility(View.GONE);
        if(iconColor != 0){
            Drawable drawable = detailsToggleView.getDrawable();
            if (drawable != null) {
                drawable.setColorFilter(iconColor, PorterDuff.Mode.SRC_ATOP);
            }
        }
    }



    @Override
    public void showDetailsView() {
        // Re-tints after the icon swap for the same reason as hideDetailsView.
        detailsToggleView.setImageResource(R.drawable.update_red_close);
        updateLogView.setVisibility(View.VISIBLE);
        if(iconColor != 0){
            Drawable drawable = detailsToggleView.getDrawable();
            if (drawable != null) {
                drawable.setColorFilter(iconColor, PorterDuff.Mode.SRC_ATOP);
            }
        }
    }

    @Override
    public LinearLayout getControlUpdateDetail() {
        return controlUpdateDetail;
    }

    @Override
    public TextView getContentView() {
        return updateLogView;
    }

    @Override
    public boolean isShowUpdateLog() {
        // The null check keeps this false before bindContentView and after destory, when
        // updateLogView is null.
        return null != updateLogView && updateLogView.getVisibility() == View.VISIBLE;
    }

    @Override
    public int getContentViewId() {
        return R.layout.update2345_dialog_forced_installation_tip_red;
    }

    @Override
    public void bindContentView(View rootView) {
        // With a null root every view field stays null, and the getters then return null.
        if (rootView != null) {
            cancelButton = rootView.findViewById(R.id.bt_cancel_update);
            headImage = rootView.findViewById(R.id.iv_head);
            findVersionView = rootView.findViewById(R.id.tv_find_version);
            versionTitleView = rootView.findViewById(R.id.tv_version_code);
            updateLogView =  rootView.findViewById(R.id.tv_update_log);
            progressBar =  rootView.findViewById(R.id.pb_download_progress);
            controlUpdateDetail = rootView.findViewById(R.id.ll_control_update_detail);
            detailsToggleView = rootView.findViewById(R.id.iv_show_statue);
            ImageLoader.load(imageUrl, headImage, R.drawable.upgrade_image_theme_red);
            if(textColor != 0){
                findVersionView.setTextColor(textColor);
                versionTitleView.setTextColor(textColor);
            }
            if(iconColor != 0){
                Drawable drawable = detailsToggleView.getDrawable();
                if (drawable != null) {
                    drawable.setColorFilter(iconColor, PorterDuff.Mode.SRC_ATOP);
                }
            }
            if(progressColor != 0){
                Drawable jinduDrawable = progressBar.getProgressDrawable();
                // Only a layered progress drawable is tinted, and only its progress layer, so the
                // track keeps its layout color; any other drawable type is left unchanged.
                if (jinduDrawable instanceof LayerDrawable) {
                    Drawable d = ((LayerDrawable) jinduDrawable).findDrawableByLayerId(android.R.id.progress);
                    if(d != null){
                        d.setColorFilter(progressColor, PorterDuff.Mode.SRC_ATOP);
                    }
                }
            }
        }
    }

    @Override
    public String getFreeFlowConfirmContent() {
        // Null means this maker supplies no free-flow confirmation text.
        return null;
    }

    @Override
    public View getCancelView() {
        return cancelButton;
    }

    @Override
    public ProgressBar getProgressBarView() {
        return progressBar;
    }

    @Override
    public TextView getVersionTiTleView() {
        return versionTitleView;
    }


    @Override
    public void destory() {
        // Only view references are cleared; the style values stay, so a later bindContentView
        // applies them again.
        cancelButton = null;
        versionTitleView = null;
        updateLogView = null;
        progressBar = null;
        detailsToggleView = null;
        controlUpdateDetail = null;
        headImage = null;
        findVersionView = null;
    }

    public void setCustomStyle(String imageUrl, int textColor, int iconColor, int progressColor) {
        this.imageUrl = imageUrl;
        this.textColor = textColor;
        this.iconColor = iconColor;
        this.progressColor = progressColor;
    }
}
