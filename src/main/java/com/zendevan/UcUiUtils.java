/*
 * Shared UI helpers. The loading wrappers swallow exceptions from LoadingDialogHelper, and the
 * background setters ignore null views and non-positive resource ids. applyButtonStyle applies
 * button styling from UiOption. A click debouncer keeps the last accepted click time in one static
 * field that all callers share.
 */
package com.zendevan;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zendevan.config.UcDefaultConfig;

/**
 * sdk内部一些公共的 UI方法
 */
public class UcUiUtils {
    private static long lastClickTime = 0;


    public static void showLoading(Activity activity, String hint){
        if(activity == null){
            return;
        }
        try {
            LoadingDialogHelper.show(activity, hint);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public static void setLoginBackground(View layout, int resId) {
        // 0 asks for the configured login background. If that value is not positive, or layout is
        // null, the default is chosen, though setViewBackground then ignores a null layout.
        if (resId == 0) {
            resId = UserCenterSDK.getInstance().getUiOption().getLoginBackgroundResource();
        }

        if (resId > 0 && layout != null) {
            setViewBackground(layout, resId);
        } else {
            setViewBackground(layout, R.drawable.uc_default_bg);
        }
    }

    public static void dismissLoading(){
        try {
            if (LoadingDialogHelper.isShowing()) {
                LoadingDialogHelper.dismiss();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * 防止快速点击事件
     *
     * @param delta
     * @return true 如果为重复点击事件
     */
    public static boolean isRapidRepeat(long delta) {
        long current = System.currentTimeMillis();
        long gap = current - lastClickTime;
        // With the last accepted click at 1000 and delta 500, a call at 1300 returns true without
        // updating, and a call at 1600 returns false and becomes the new reference. A zero or
        // negative gap counts as a new click.
        if (0 < gap && gap < delta) {
            return true;
        } else {
            lastClickTime = current;
            return false;
        }
    }

    public static void setViewBackground(View view, int resId) {
        if (view == null || resId <= 0) {
            return;
        }
        try {
            view.setBackgroundResource(resId);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 配色适配方法
     * @param ctx 上下文
     * @param view 控件
     */
    public static void applyButtonStyle(Context ctx, View view) {
        if(view == null||ctx == null){
            return;
        }

        UcDefaultConfig.UiOption uiOption = UserCenterSDK.getInstance().getUiOption();
        if (view instanceof Button) {
            ((Button) view).setTextColor(uiOption.getButtonTextColor());
        } else if (view instanceof TextView) {
            ((TextView) view).setTextColor(uiOption.getButtonTextColor());
        }

        setViewBackground(view,uiOption.getButtonResId());

    }
}
