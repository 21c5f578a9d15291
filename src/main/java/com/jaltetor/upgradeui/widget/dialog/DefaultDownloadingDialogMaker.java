/*
 * Binds the download-progress dialog for a caller that inflates the layout from getContentViewId
 * and then drives the views the getters return. Colors passed to setCustomStyle are only stored,
 * and take effect on the next bindContentView, so that call must come first; a color of 0 means no
 * custom color and leaves the layout's own. bindContentView finds the confirm button, progress
 * text and progress bar, then tints them. destory clears the view references, so the getters
 * return null until the next bind, while the stored colors stay and are reapplied then.
 */
package com.jaltetor.upgradeui.widget.dialog;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jaltetor.commonlib.interfacz.IDownloadingDialogMaker;
import com.jaltetor.upgradeui.R;

public class DefaultDownloadingDialogMaker implements IDownloadingDialogMaker {
    private TextView downloadTextView;
    private TextView confirmView;
    private ProgressBar downloadProgressView;
    private int confirmTextColor;
    private int progressColor;

    public void setCustomStyle(int confirmTextColor, int progressColor) {
        this.confirmTextColor = confirmTextColor;
        this.progressColor = progressColor;
    }

    @Override
    public void bindContentView(View contentView) {
        if (contentView != null) {
            confirmView = contentView.findViewById(R.id.tv_update2345_confirm);
            downloadTextView = contentView.findViewById(R.id.tv_download_progress);
            downloadProgressView = contentView.findViewById(R.id.pb_download_progress);

            // The layout must contain the progress bar, since its drawable is read without a
            // check. Only a LayerDrawable is tinted, and only its android.R.id.progress layer,
            // which is the filled part, so the unfilled track keeps its color.
            Drawable drawable = downloadProgressView.getProgressDrawable();
            if (drawable instanceof LayerDrawable) {
                LayerDrawable layerDrawable = (LayerDrawable) drawable;
                Drawable progressDrawable = layerDrawable.findDrawableByLayerId(android.R.id.progress);
                if (progressDrawable != null && progressColor != 0) {
                    // SRC_ATOP paints the color over the layer's existing pixels and keeps their
                    // alpha, so the bar's shape is unchanged.
                    progressDrawable.setColorFilter(progressColor, PorterDuff.Mode.SRC_ATOP);
                }
            }
            if (confirmTextColor != 0) {
                confirmView.setTextColor(confirmTextColor);
            }
        }
    }

    @Override
    public void destory() {
        downloadTextView = null;
        confirmView = null;
        downloadProgressView = null;
    }

    @Override
    public TextView getDownloadTextView() {
        return downloadTextView;
    }

    @Override
    public TextView getConfirmView() {
        return confirmView;
    }

    @Override
    public ProgressBar getDownloadProgressView() {
        return downloadProgressView;
    }

    @Override
    public int getContentViewId() {
        return R.layout.update2345_downloading_progress;
    }
}
