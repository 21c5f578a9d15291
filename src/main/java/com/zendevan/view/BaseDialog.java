/*
 * Base for the app's dialogs: show and dismiss run only while ContextUtils.checkContext accepts
 * the host context, and any exception they throw is logged. onCreate posts a task to the main
 * looper that finds the FrameLayout holding the window's decor view and appends a full-size
 * vertical LinearLayout painted with getBackgroundColor. Subclasses call super.onCreate first,
 * then set their content sized by createLayoutParams.
 */
package com.zendevan.view;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.zendevan.R;
import com.zendevan.UcUiUtils;
import com.zendevan.library1.util.ContextUtils;
import com.zendevan.theme.ThemeManager;

/**
 * dialog基类
 */
public class BaseDialog extends Dialog {

    /**
     * dialog宿主Activity
     */
    protected Context hostContext;

    /**
     * Optional second context that nothing in this class assigns; TwoButtonDialog2 sets it and
     * reads it ahead of hostContext when loading strings.
     */
    protected Context appContext;

    public BaseDialog(Context context, int themeResId) {
        super(context, themeResId);
        hostContext = context;
    }

    /**
     * Rounds to the nearest pixel by adding 0.5 before truncating, e.g. 3 dp at density 1.5 gives
     * 4.5 + 0.5 = 5 px; a null context yields 0.
     */
    public static int dpToPx(Context context, float dpValue) {
        if (null == context) {
            return 0;
        }
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * Reads the system-wide display metrics rather than those of the dialog's context.
     */
    public static int getScreenWidth() {
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    @Override
    public void dismiss() {
        try {
            if (isShowing()) {
                if (ContextUtils.checkContext(hostContext)) {
                    super.dismiss();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected int getBackgroundColor() {
        return ThemeManager.getInstance().getColor(R.drawable.uc_dialog_guide, R.drawable.uc_dialog_guide_dark);
    }

    /**
     * Width is the screen width less 80 dp in total, e.g. 1080 px at density 3 gives 1080 - 240 =
     * 840 px; height wraps the content.
     */
    protected ViewGroup.LayoutParams createLayoutParams() {
        int margin = dpToPx(getContext(), 80);
        int width = getScreenWidth() - margin;
        return new ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Posting defers the background layer until onCreate has returned, so a subclass has
        // already set its content view; a failure such as a missing window is only logged.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    addBackgroundLayout(getWindow().getDecorView());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void show() {
        try {
            if (ContextUtils.checkContext(hostContext)) {
                super.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Does nothing for a null view or when no FrameLayout is found; each call appends one more
     * layer as the frame's last child.
     */
    public void addBackgroundLayout(View decorView) {
        if (null == decorView) {
            return;
        }
        FrameLayout frameLayout = null;
        if (decorView instanceof FrameLayout) {
            frameLayout = (FrameLayout) decorView;
        } else {
            frameLayout = findFrameLayout(decorView.getParent());
        }
        if (frameLayout != null) {
            LinearLayout layout = new LinearLayout(frameLayout.getContext());
            // FILL_PARENT, the same value as MATCH_PARENT, on both axes stretches the layer over
            // the whole frame.
            LinearLayout.LayoutParams params =
                    new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.FILL_PARENT,
                            LinearLayout.LayoutParams.FILL_PARENT
                    );
            layout.setLayoutParams(params);
            layout.setOrientation(LinearLayout.VERTICAL);
            UcUiUtils.setViewBackground(layout, getBackgroundColor());
            layout.setGravity(Gravity.CENTER_HORIZONTAL);
            frameLayout.addView(layout);
        }
    }

    /**
     * Walks up the parent chain recursively and returns the nearest FrameLayout, or null once a
     * parent is null.
     */
    private FrameLayout findFrameLayout(ViewParent layout) {
        if (layout == null) {
            return null;
        }
        if (layout instanceof FrameLayout) {
            return (FrameLayout) layout;
        }
        return findFrameLayout(layout.getParent());
    }
}
