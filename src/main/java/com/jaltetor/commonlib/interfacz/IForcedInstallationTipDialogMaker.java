/*
 * A maker first gives the layout id to inflate, then binds the inflated view and hands out its
 * parts: the cancel control, texts, a progress bar and a details section it can show or hide. It
 * also says whether the update log appears and gives the confirm text, and destory ends its use.
 */
package com.jaltetor.commonlib.interfacz;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Makes the view of the forced-install countdown.
 */
public interface IForcedInstallationTipDialogMaker {
    int getContentViewId();

    void bindContentView(View contentView);

    void destory();

    View getCancelView();

    TextView getContentView();

    TextView getVersionTiTleView();

    ProgressBar getProgressBarView();

    LinearLayout getControlUpdateDetail();

    void showDetailsView();

    void hideDetailsView();

    boolean isShowUpdateLog();

    String getFreeFlowConfirmContent();
}
