/*
 * Dialog whose constructor removes its window's dimming and background and turns off cancelling on
 * outside touch, and whose show logs exceptions instead of throwing them.
 */
package com.zendevan.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;
import android.view.WindowManager;

/**
 * 背景透明,不需要在theme里设置DimAmount属性
 */
class TransparentDialog extends Dialog {
    public TransparentDialog(Context context) {
        // A theme id of 0 lets Dialog fall back to the context's default dialog theme.
        this(context, 0);
    }

    public TransparentDialog(Context context, int themeResId) {
        super(context, themeResId);
        Window window = getWindow();
        if (window != null) {
            try {
                // A zero dim amount together with a cleared FLAG_DIM_BEHIND leaves the content
                // behind undarkened; ColorDrawable(0) is fully transparent.
                window.setDimAmount(0);
                window.clearFlags(
                        WindowManager.LayoutParams.FLAG_DIM_BEHIND
                );
                window.addFlags(
                        WindowManager.LayoutParams.FLAG_ALLOW_LOCK_WHILE_SCREEN_ON
                );
                window.setBackgroundDrawable(new ColorDrawable(0));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        setCanceledOnTouchOutside(false);
    }

    @Override
    public void show() {
        try {
            super.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
