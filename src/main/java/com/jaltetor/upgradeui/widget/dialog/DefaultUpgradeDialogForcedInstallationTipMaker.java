/*
 * Binds the forced-installation tip dialog: the caller stores styling with setCustomStyle,
 * inflates the layout from getContentViewId, then calls bindContentView, which looks up the views,
 * hands the image URL to ImageLoader and applies each color that is not 0. The caller then reads
 * the cancel, log, version and progress views through the getters, and toggles the update log with
 * showDetailsView and hideDetailsView, whose result isShowUpdateLog reports. Style values persist
 * across destory, which clears the cancel, log, version code, progress, toggle and
 * detail-container references.
 */
package com.jaltetor.upgradeui.widget.dialog;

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

public class DefaultUpgradeDialogForcedInstallationTipMaker implements IForcedInstallationTipDialogMaker {
    private ImageView cancelView;
    /**
     * Holds the update-log text view, not the root view; bindContentView's parameter has the same
     * name, so the assignment there needs the this. prefix.
     */
    private TextView contentView;
    private ProgressBar progressBarView;
    private TextView versionCodeView;
    private ImageView headImageView;
    private ImageView detailsToggleView;
    private LinearLayout controlUpdateDetail;
    private TextView versionTitleView;

    /**
     * Read only by the next bindContentView; each int color field below treats 0 as unset, so the
     * layout's own colors remain.
     */
    private String imageUrl; 
    private int titleTextColor;
    private int toggleTintColor;
    private int progressTintColor;

    public void setCustomStyle(String imageUrl, int titleTextColor, int toggleTintColor, int progressTintColor) {
        this.imageUrl = imageUrl;
        this.titleTextColor = titleTextColor;
        this.toggleTintColor = toggleTintColor;
        this.progressTintColor = progressTintColor;
    }

    @Override
    public void bindContentView(View contentView) {
        if (contentView != null) {
            cancelView = contentView.findViewById(R.id.bt_cancel_update);
            headImageView = contentView.findViewById(R.id.iv_head);
            versionTitleView = contentView.findViewById(R.id.tv_find_version);
            versionCodeView = contentView.findViewById(R.id.tv_version_code);
            this.contentView = contentView.findViewById(R.id.tv_update_log);
            progressBarView = contentView.findViewById(R.id.pb_download_progress);
            controlUpdateDetail = contentView.findViewById(R.id.ll_control_update_detail);
            detailsToggleView = contentView.findViewById(R.id.iv_show_statue);


            // The id R.drawable.upgrade_image is passed alongside the URL, which is still null if
            // setCustomStyle was never called.
            ImageLoader.load(imageUrl, headImageView, R.drawable.upgrade_image);
            if (titleTextColor != 0) {
                versionTitleView.setTextColor(titleTextColor);
                versionCodeView.setTextColor(titleTextColor);
            }
            if (toggleTintColor != 0) {
                // Tints the toggle's current icon; showDetailsView and hideDetailsView swap the
                // icon and repeat this step.
                Drawable toggleDrawable = detailsToggleView.getDrawable();
                if (toggleDrawable != null) {
                    toggleDrawable.setColorFilter(toggleTintColor, PorterDuff.Mode.SRC_ATOP);
                }
            }

            if (progressTintColor != 0) {
                Drawable progressDrawable = progressBarView.getProgressDrawable();
                // Only the LayerDrawable's android.R.id.progress layer is tinted, so the unfilled
                // track keeps its color; SRC_ATOP keeps the layer's alpha, so its shape is
                // unchanged.
                if (progressDrawable instanceof LayerDrawable) {
                    LayerDrawable layerDrawable = (LayerDrawable) progressDrawable;
                    Drawable progressLayer = layerDrawable.findDrawableByLayerId(android.R.id.progress);
                    if (progressLayer != null) {
                        progressLayer.setColorFilter(progressTintColor, PorterDuff.Mode.SRC_ATOP);
                    }
                }
            }
        }
    }

    @Override
    public void destory() {
        cancelView = null;
        versionCodeView = null;
        contentView = null;
        progressBarView = null;
        detailsToggleView = null;
        controlUpdateDetail = null;
    }

    @Override
    public View getCancelView() {
        return cancelView;
    }

    @Override
    public TextView getContentView() {
        return contentView;
    }

    /**
     * Returns the version code text view, the same view that titleTextColor tints along with the
     * title.
     */
    @Override
    public TextView getVersionTiTleView() {
        return versionCodeView;
    }

    @Override
    public ProgressBar getProgressBarView() {
        return progressBarView;
    }

    @Override
    public int getContentViewId() {
        return R.layout.update2345_dialog_forced_installation_tip;
    }

    @Override
    public void showDetailsView() {
        // setImageResource installs a fresh drawable without the earlier color filter, so the tint
        // is applied again after swapping to the close icon. A prior bind is required, as both
        // views are used without a null check.
        detailsToggleView.setImageResource(R.drawable.update_default_close);
        contentView.setVisibility(View.VISIBLE);
        if (toggleTintColor != 0) {
            Drawable toggleDrawable = detailsToggleView.getDrawable();
            if (toggleDrawable != null) {
                toggleDrawable.setColorFilter(toggleTintColor, PorterDuff.Mode.SRC_ATOP);
            }
        }
    }

    @Override
    public LinearLayout getControlUpdateDetail() {
        return controlUpdateDetail;
    }

    @Override
    public boolean isShowUpdateLog() {
        // Gives false when unbound or after destory instead of reading a null view.
        return contentView != null && contentView.getVisibility() == View.VISIBLE;
    }

    @Override
    public void hideDetailsView() {
        // Swapping to the open icon drops the tint in the same way, hence the same reapply below.
        detailsToggleView.setImageResource(R.drawable.update_default_open);
        contentView.setVisibility(View.GONE);
        if (toggleTintColor != 0) {
            Drawable toggleDrawable = detailsToggleView.getDrawable();
            if (toggleDrawable != null) {
                toggleDrawable.setColorFilter(toggleTintColor, PorterDuff.Mode.SRC_ATOP);
            }
        }
    }

    @Override
    public String getFreeFlowConfirmContent() {
        // No free-flow confirm text is supplied; callers receive null.
        return null;
    }


}
