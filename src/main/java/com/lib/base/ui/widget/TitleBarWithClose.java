/*
 * Adds a close icon, hidden at first, to the title bar next to the back icon. showCloseButton
 * reveals it, makes it finish an Activity context, and removes the title's back-on-click behavior.
 */
package com.lib.base.ui.widget;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;
import androidx.core.view.ViewCompat;

import com.lib.base.R;
import com.lib.base.ui.drawable.PressedRippleDrawable;
import com.lib.base.util.ScreenUtils;

/**
 * 带关闭按钮
 */
public class TitleBarWithClose extends TitleBar {

    private ImageView closeView;

    public TitleBarWithClose(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public TitleBarWithClose(Context context) {
        this(context, null);
    }

    @Override
    protected void initExtraViews() {
        // This runs inside TitleBar's constructor, so it relies on the inherited context field,
        // which init sets before calling this hook.
        closeView = new ImageView(context);
        RelativeLayout.LayoutParams closeViewParams = new RelativeLayout.LayoutParams(ICON_WIDTH,
                ICON_HEIGHT);
        closeViewParams.addRule(RelativeLayout.CENTER_VERTICAL);
        // The 48dp left margin places the icon just past the back icon, which ends at 5dp + 40dp =
        // 45dp.
        closeViewParams.setMargins(ScreenUtils.dpFloat2px(48.0F), 0, 0, 0);
        closeView.setScaleType(ImageView.ScaleType.CENTER);
        ViewCompat.setBackground(closeView, new PressedRippleDrawable());
        closeView.setImageResource(R.drawable.titlebar_close);
        // The overridden addView reapplies icon size, centered scaling and a ripple to this
        // ImageView.
        addView(closeView, closeViewParams);
        closeView.setVisibility(View.GONE);
    }

    public void showCloseButton() {
        if (closeView != null) {
            closeView.setVisibility(VISIBLE);
            // Clearing the title's listener stops a title tap from acting as back once a close
            // button is shown.
            titleView.setOnClickListener(null);
            closeView.setOnClickListener(this::onCloseClicked);
        }
    }

    private void onCloseClicked(View v) {
        // Unlike back, this finishes the Activity directly. Contexts that are not an Activity make
        // the click do nothing.
        if (context instanceof Activity) {
            ((Activity) context).finish();
        }
    }
}
