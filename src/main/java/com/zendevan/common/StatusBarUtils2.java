/*
 * Sets the status bar's font darkness or resets it through ImmersionBar, and switches
 * fitsSystemWindows on the root of the activity's layout.
 */
package com.zendevan.common;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.gyf.immersionbar.ImmersionBar;
import com.zendevan.library1.util.ContextUtils;

public class StatusBarUtils2 {

    public static void setStatusBarMode(Activity activity, boolean darkMode) {
        if (activity == null) {
            return;
        }
        // 0.2f is the alpha passed on to statusBarDarkFont.
        setStatusBarModeWithAlpha(activity, darkMode, 0.2f);
    }

    public static void setContentFitsWindows(Activity activity, boolean fits) {
        if (!ContextUtils.checkContext(activity)) {
            return;
        }
        ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        if (content == null) {
            return;
        }
        // The first child of android.R.id.content is the root of the layout the activity set.
        View contentChild = content.getChildAt(0);
        if (contentChild == null) {
            return;
        }
        contentChild.setFitsSystemWindows(fits);
    }

    public static void setStatusBarModeWithAlpha(Activity activity, boolean darkMode, float alpha) {
        if (activity == null) {
            return;
        }
        // fitsSystemWindows(false) lets content draw under the status bar. setContentFitsWindows
        // can set padding back on the layout root. init applies the chained settings.
        ImmersionBar.with(activity)
                .statusBarDarkFont(darkMode, alpha)
                .fitsSystemWindows(false)
                .init();
    }

    public static void resetStatusBar(Activity activity) {
        if (activity == null) {
            return;
        }
        ImmersionBar.with(activity).reset();
    }

}
