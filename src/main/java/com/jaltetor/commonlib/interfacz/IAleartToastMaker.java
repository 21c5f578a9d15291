/*
 * Supplies the toast's layout id, binds the inflated view, exposes its title view and ends its use
 * through destory.
 */
package com.jaltetor.commonlib.interfacz;

import android.view.View;
import android.widget.TextView;

/**
 * Makes the upgrade's toast view.
 */
public interface IAleartToastMaker {
    int getContentViewId();

    void bindContentView(View contentView);

    void destory();

    TextView getTitleView();
}
