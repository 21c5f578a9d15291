/*
 * Lets a caller inflate the toast layout named by getContentViewId, then bindContentView finds its
 * text view for getTitleView to return; destory drops that reference.
 */
package com.jaltetor.upgradeui.widget.dialog;

import android.view.View;
import android.widget.TextView;

import com.jaltetor.commonlib.interfacz.IAleartToastMaker;
import com.jaltetor.upgradeui.R;

public class DefaultAlertToastMaker implements IAleartToastMaker {
    private TextView titleView;

    @Override
    public void bindContentView(View contentView) {
        if (contentView != null) {
            titleView = contentView.findViewById(R.id.update2345_toast_tv);
        }
    }

    @Override
    public void destory() {
        titleView = null;
    }


    @Override
    public TextView getTitleView() {
        // Null until bindContentView gets a non-null view, and again after destory.
        return titleView;
    }

    @Override
    public int getContentViewId() {
        return R.layout.update2345_aleart_toast;
    }

}
