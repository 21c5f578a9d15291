/*
 * Binds the dialog shown off Wi-Fi: bindContentView finds the cancel and confirm text views in the
 * layout named by getContentViewId, and the getters hand them to the caller. setCustomStyle must
 * run before bindContentView, because the confirm color is applied only while binding; 0 keeps the
 * layout's color.
 */
package com.jaltetor.upgradeui.widget.dialog;

import android.view.View;
import android.widget.TextView;

import com.jaltetor.commonlib.interfacz.INotWifiDialogMaker;
import com.jaltetor.upgradeui.R;

public class DefaultNotWifiDialogMaker implements INotWifiDialogMaker {
    private TextView cancelView;
    private TextView confirmView;
    private int confirmTextColor;

    @Override
    public void bindContentView(View contentView) {
        if (contentView != null) {
            cancelView = contentView.findViewById(R.id.update2345_btn_cancel);
            confirmView = contentView.findViewById(R.id.update2345_confirm);
            if (confirmTextColor != 0) {
                confirmView.setTextColor(confirmTextColor);
            }
        }
    }

    @Override
    public void destory() {
        cancelView = null;
        // The confirm color survives destory, so a later bind applies it again.
        confirmView = null;
    }

    @Override
    public TextView getCancelView() {
        return cancelView;
    }

    @Override
    public TextView getConfirmView() {
        return confirmView;
    }

    @Override
    public int getContentViewId() {
        return R.layout.update2345_dialog_not_wifi;
    }

    public void setCustomStyle(int confirmTextColor) {
        this.confirmTextColor = confirmTextColor;
    }
}
