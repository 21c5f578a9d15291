package com.jaltetor.commonlib.interfacz;

import android.view.View;

/**
 * Makes the view of the checking-for-update screen.
 */
public interface ILoadingDialogMaker {
    /**
     * A layout resource ID; bindContentView receives the view made from it.
     */
    int getContentViewId();

    void bindContentView(View contentView);

    void destory();

    void startLoading();

    void stopLoading();
}
