/*
 * Colours an activity's status bar and sets its icon tint, or lets a view draw beneath the bar;
 * the icon tint and the padding are left to StatusBarUtils2.
 */
package com.jaltetor.commonlib.utils;

import android.app.Activity;
import android.view.View;
import android.view.WindowManager;

import com.lib.base.util.StatusBarUtils2;

public class StatusBarUtils {

    public static void initStatusBar(Activity activity, int color, boolean darkIcon) {
        // setStatusBarColor takes effect only while the window draws system bar backgrounds, so
        // the flag is added first.
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        activity.getWindow().setStatusBarColor(color);
        StatusBarUtils2.setStatusBarDarkIcon(activity, darkIcon);
    }

    public static void setStatusBarDarkMode(Activity activity, boolean dark) {
        StatusBarUtils2.setStatusBarDarkIcon(activity, dark);
    }

    /** Lays the view out under the status bar, its content padded below it. */
    public static void setStatusTranslucent(View view) {
        // ORs the flags into the view's existing ones so earlier system UI flags stay set.
        view.setSystemUiVisibility(view.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        StatusBarUtils2.applyStatusBarPadding(view);
    }
}
