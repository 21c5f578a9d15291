package com.jaltetor.commonlib.interfacz;

import android.view.View;
import android.widget.TextView;

/**
 * Makes the view of the not-on-Wi-Fi dialog.
 */
public interface INotWifiDialogMaker {
    /**
     * A layout resource ID; bindContentView receives the view made from it.
     */
    int getContentViewId();

    void bindContentView(View contentView);

    void destory();

    TextView getCancelView();

    TextView getConfirmView();
}
