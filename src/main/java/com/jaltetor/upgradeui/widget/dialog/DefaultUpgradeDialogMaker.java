/*
 * Binds the regular upgrade dialog: after setCustomStyle stores the image URL and colors,
 * bindContentView looks up the dialog's views in the layout from getContentViewId, hands the URL
 * and getDefaultImageId to ImageLoader, and applies each color that is not 0. The caller then
 * wires up the cancel, confirm, ignore and download-finish views through the getters. destory
 * clears every bound view reference but keeps the style values for a later bind.
 */
package com.jaltetor.upgradeui.widget.dialog;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jaltetor.commonlib.interfacz.IUpgradeDialogMaker;
import com.jaltetor.commonlib.utils.ImageLoader;
import com.jaltetor.upgradeui.R;

public class DefaultUpgradeDialogMaker implements IUpgradeDialogMaker {
    private ImageView cancelView;
    private TextView confirmView;
    private TextView versionCodeView;
    private TextView contentView;
    private TextView ignoreVersionView;
    private View downloadFinishView;
    private ImageView headImageView;
    private TextView versionTitleView;

    private String imageUrl;
    private int titleTextColor;
    private int confirmBackgroundTint;
    private int confirmTextColor;
    private int extraTint;

    /**
     * Subclasses can override this to change the image id that bindContentView passes to
     * ImageLoader.
     */
    protected int getDefaultImageId() {
        return R.drawable.upgrade_image;
    }

    public void setCustomStyle(String imageUrl, int titleTextColor, int confirmBackgroundTint, int confirmTextColor, int extraTint) {
        this.imageUrl = imageUrl;
        this.titleTextColor = titleTextColor;
        this.confirmBackgroundTint = confirmBackgroundTint;
        this.confirmTextColor = confirmTextColor;
        this.extraTint = extraTint;
    }

    @Override
    public void bindContentView(View contentView) {
        if (contentView != null) {
            cancelView = contentView.findViewById(R.id.bt_cancel_update);
            headImageView = contentView.findViewById(R.id.iv_head);
            versionTitleView = contentView.findViewById(R.id.tv_find_version);
            confirmView = contentView.findViewById(R.id.bt_confirm_update);
            versionCodeView = contentView.findViewById(R.id.tv_version_code);
            // The this. prefix is needed because the parameter shares the field's name; the field
            // holds the update-log text view.
            this.contentView = contentView.findViewById(R.id.tv_update_log);
            ignoreVersionView = contentView.findViewById(R.id.tv_ignore_this_version);
            downloadFinishView = contentView.findViewById(R.id.tv_download_finish);

            ImageLoader.load(imageUrl, headImageView, getDefaultImageId());
            if (titleTextColor != 0) {
                versionTitleView.setTextColor(titleTextColor);
                versionCodeView.setTextColor(titleTextColor);
            }

            if (confirmBackgroundTint != 0) {
                // The confirm button's background gets the tint with SRC_ATOP, which keeps its
                // shape; a button without a background is left as it is.
                Drawable confirmDrawable = confirmView.getBackground();
                if (confirmDrawable != null) {
                    confirmDrawable.setColorFilter(confirmBackgroundTint, PorterDuff.Mode.SRC_ATOP);
                }
            }
            if (confirmTextColor != 0) {
                confirmView.setTextColor(confirmTextColor);
            }
        }
    }

    @Override
    public void destory() {
        cancelView = null;
        confirmView = null;
        versionCodeView = null;
        this.contentView = null;
        ignoreVersionView = null;
        downloadFinishView = null;
        headImageView = null;
        versionTitleView = null;
    }

    @Override
    public View getCancelView() {
        return cancelView;
    }

    @Override
    public TextView getConfirmView() {
        return confirmView;
    }

    @Override
    public TextView getContentView() {
        return contentView;
    }

    @Override
    public View getIgnoreVersionView() {
        // Asking for this view also makes it visible, so a caller that only fetches it shows the
        // ignore option; nothing here hides it again.
        if (ignoreVersionView != null) {
            ignoreVersionView.setVisibility(View.VISIBLE);
        }
        return ignoreVersionView;
    }

    @Override
    public View getDownloadFinishView() {
        return downloadFinishView;
    }

    @Override
    public TextView getVersionTiTleView() {
        // Returns the version code view, which shares titleTextColor with the title view.
        return versionCodeView;
    }

    @Override
    public int getContentViewId() {
        return R.layout.update2345_dialog_update_auto;
    }

    @Override
    public String getFreeFlowConfirmContent() {
        // No free-flow confirm text; callers get null.
        return null;
    }
}
