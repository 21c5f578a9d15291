/*
 * Supplies the downloading dialog's layout id, binds the inflated view and exposes its progress
 * bar, status text and confirm button, so the download's state can be shown.
 */
package com.jaltetor.commonlib.interfacz;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Makes the view of the downloading dialog.
 */
public interface IDownloadingDialogMaker {
    int getContentViewId();

    void bindContentView(View contentView);

    void destory();

    TextView getDownloadTextView();

    TextView getConfirmView();

    ProgressBar getDownloadProgressView();
}
