/*
 * Creates toasts and loading dialogs from fixed custom layouts, and by default keeps only one
 * toast alive at a time. Each toast factory inflates a layout, fills in an icon and text, and sets
 * the gravity. While singleToast is on, it also cancels the previously created toast and records
 * the new one in currentToast. Toasts and dialogs are returned unshown, so callers must show them.
 * ToastSettings switches the single-toast behaviour globally by writing the shared static flag.
 */
package com.zendevan.view;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.CheckResult;
import androidx.annotation.NonNull;
import androidx.annotation.StringRes;

import com.zendevan.R;
import com.zendevan.common.DensityUtils;

public class ToastUtils2 {

    private static int textSize = 14;
    /**
     * Shared by all toast factories; when true, each newly built toast cancels the last one, even
     * if that one was never shown.
     */
    private static boolean singleToast = true;
    /**
     * Last toast created while singleToast was true; read by the factories and by cancelToast.
     */
    private static Toast currentToast;

    @CheckResult
    public static Toast makeToast(@NonNull Context context, @StringRes int stringRes) {
        // Checked before getString, so a null context fails with the explicit message rather than
        // during the resource lookup.
        checkContext(context);
        return makeCustomToast(context, context.getString(stringRes), Gravity.BOTTOM, null, Toast.LENGTH_SHORT);
    }

    /**
     * 通用提示样式，不显示 icon
     */
    @CheckResult
    public static Toast makeToast(@NonNull Context context, @NonNull CharSequence message, int duration) {
        return makeCustomToast(context, message, Gravity.BOTTOM, null, duration);
    }

    @SuppressLint("ShowToast")
    @CheckResult
    public static Toast makeCustomToast(@NonNull Context context, @NonNull CharSequence message, int gravity, Drawable icon, int duration) {
        checkContext(context);

        // The empty text never shows because setView below swaps in the custom layout.
        Toast toast = Toast.makeText(context, "", duration);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View toastView;
        ImageView iv_icon;
        TextView tv_content;

        toastView = inflater.inflate(R.layout.uc2345_toast_normal, null);
        iv_icon = (ImageView) toastView.findViewById(R.id.tip_icon);
        tv_content = (TextView) toastView.findViewById(R.id.tip_content);

        // With no icon the image view is removed, so only the text is displayed.
        if (icon != null) {
            iv_icon.setImageDrawable(icon);
        } else {
            iv_icon.setVisibility(View.GONE);
        }

        tv_content.setText(message);
        toast.setView(toastView);
        // Bottom toasts are lifted 60dp from the edge; any other gravity gets a vertical offset of
        // 0, for example Gravity.CENTER yields 0.
        toast.setGravity(gravity, 0, gravity == Gravity.BOTTOM ? DensityUtils.dpToPx(context, 60) : 0);

        // Cancelling before replacing keeps at most one tracked toast on screen.
        if (singleToast) {
            if (currentToast != null) {
                currentToast.cancel();
            }
            currentToast = toast;
        }
        return toast;
    }

    /**
     * 成功提示
     */
    @CheckResult
    public static Toast makeSuccessToast(@NonNull Context context, String message, Drawable icon) {
        // Same flow as makeCustomToast, but always centered and short, using the center-tip layout
        // with a default success icon when icon is null.
        checkContext(context);

        Toast toast = Toast.makeText(context, "", Toast.LENGTH_SHORT);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View toastView;
        ImageView iv_icon;
        TextView tv_content;

        toastView = inflater.inflate(R.layout.uc2345_toast_center_tip, null);
        iv_icon = (ImageView) toastView.findViewById(R.id.tip_icon);
        tv_content = (TextView) toastView.findViewById(R.id.tip_content);

        if (icon != null) {
            iv_icon.setImageDrawable(icon);
        } else {
            iv_icon.setImageResource(R.drawable.uc2345_icon_toast_success);
        }

        tv_content.setText(message);
        toast.setView(toastView);
        toast.setGravity(Gravity.CENTER, 0, 0);

        if (singleToast) {
            if (currentToast != null) {
                currentToast.cancel();
            }
            currentToast = toast;
        }
        return toast;
    }

    /**
     * 失败提示
     */
    @CheckResult
    public static Toast makeFailToast(@NonNull Context context, String message, Drawable icon) {
        // Matches makeSuccessToast except for the default icon, which is used when icon is null.
        checkContext(context);

        Toast toast = Toast.makeText(context, "", Toast.LENGTH_SHORT);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View toastView;
        ImageView iv_icon;
        TextView tv_content;

        toastView = inflater.inflate(R.layout.uc2345_toast_center_tip, null);
        iv_icon = (ImageView) toastView.findViewById(R.id.tip_icon);
        tv_content = (TextView) toastView.findViewById(R.id.tip_content);

        if (icon != null) {
            iv_icon.setImageDrawable(icon);
        } else {
            iv_icon.setImageResource(R.drawable.uc2345_icon_toast_fail);
        }

        tv_content.setText(message);
        toast.setView(toastView);
        toast.setGravity(Gravity.CENTER, 0, 0);

        if (singleToast) {
            if (currentToast != null) {
                currentToast.cancel();
            }
            currentToast = toast;
        }
        return toast;
    }

    public static boolean isSingleToast() {
        return singleToast;
    }

    private static void checkContext(Context context) {
        if (context == null) {
            throw new NullPointerException("the context is null!");
        }
    }

    /**
     * 提供loading提示框
     */
    @CheckResult
    public static Dialog createLoadingDialog(@NonNull Context context, Context layoutContext) {
        // Defaults to a cancelable dialog showing the default loading text.
        return createLoadingDialog(context, layoutContext, true);
    }

    @CheckResult
    public static Dialog createLoadingDialog(@NonNull Context context, Context layoutContext, boolean cancelable) {
        return createLoadingDialog(context, layoutContext, "加载中...", cancelable);
    }

    @CheckResult
    public static Dialog createLoadingDialog(@NonNull Context context, String message, boolean cancelable) {
        // A null layoutContext makes the inflater come from context itself.
        return createLoadingDialog(context, null, message, cancelable);
    }

    @CheckResult
    public static Dialog createLoadingDialog(@NonNull Context context, Context layoutContext, String message, boolean cancelable) {
        checkContext(context);
        Dialog dialog = new TransparentDialog(context);
        // Back-press cancelling follows the cancelable flag, but touching outside never dismisses
        // the dialog.
        dialog.setCancelable(cancelable);
        dialog.setCanceledOnTouchOutside(false);

        // layoutContext, when given, only chooses the inflater; the dialog itself is still built
        // on context.
        LayoutInflater inflater = (LayoutInflater) (layoutContext != null ? layoutContext : context).getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dialogView = inflater.inflate(R.layout.uc2345_toast_center_loading, null);
        TextView tv_content = (TextView) dialogView.findViewById(R.id.tip_content);
        dialog.setContentView(dialogView);
        // A null or empty message falls back to the default loading text.
        if (TextUtils.isEmpty(message)) {
            tv_content.setText("加载中...");
        } else {
            tv_content.setText(message);
        }
        return dialog;
    }

    /**
     * 取消当前显示的toast
     */
    public static void cancelToast() {
        // Cancels only the last tracked toast; toasts built while singleToast was false were never
        // recorded. The reference is kept after cancelling.
        if (currentToast != null) {
            currentToast.cancel();
        }
    }

    /**
     * 全局提示开关
     */
    public static class ToastSettings {

        /**
         * Starts as true, so applying an untouched instance turns single-toast mode on.
         */
        private boolean enabled = true;

        private ToastSettings() {
        }

        /**
         * 创建一个新的  ToastSettings 实例
         */
        @CheckResult
        public static ToastSettings create() {
            return new ToastSettings();
        }

        @CheckResult
        public ToastSettings setEnabled(boolean enabled) {
            this.enabled = enabled;
            return this;
        }

        public void apply() {
            // Copies the flag into shared static state; nothing changes until apply is called, and
            // only toasts created afterwards are affected.
            singleToast = enabled;
        }
    }
}
