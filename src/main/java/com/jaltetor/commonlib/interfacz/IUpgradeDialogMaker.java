package com.jaltetor.commonlib.interfacz;

import android.view.View;
import android.widget.TextView;

/**
 * Makes the view of the upgrade offer.
 */
public interface IUpgradeDialogMaker {
    int getContentViewId();

    void bindContentView(View contentView);

    void destory();

    View getCancelView();

    TextView getConfirmView();

    TextView getContentView();

    /**
     * Views typed as View can be any widget; only the confirm, content and title views must be
     * TextViews.
     */
    View getIgnoreVersionView();

    View getDownloadFinishView();

    TextView getVersionTiTleView();

    /** The confirm text when the package is already downloaded; null for the default one. */
    String getFreeFlowConfirmContent();
}
