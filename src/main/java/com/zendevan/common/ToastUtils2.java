/*
 * Checks the context and text, then hands success and failure toasts and loading dialogs to
 * com.zendevan.view.ToastUtils2 and a network error dialog to OneButtonDialog2. An empty text or a
 * context that fails checkContext shows nothing. The dialog factories return null for a context
 * that is not an Activity.
 */
package com.zendevan.common;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;

import com.zendevan.library1.util.ContextUtils;
import com.zendevan.view.OneButtonDialog2;

public class ToastUtils2 {

    public static void showToast(Context context, String text) {
        if (!ContextUtils.checkContext(context)) {
            return;
        }
        if (TextUtils.isEmpty(text)) {
            return;
        }
        com.zendevan.view.ToastUtils2.makeSuccessToast(context, text, null).show();
    }

    /**
     * Only null is checked here. A bad resId makes getString throw Resources.NotFoundException,
     * and showErrorToast then checks the context again.
     */
    public static void showErrorToastRes(Context context, int resId) {
        if (context == null) {
            return;
        }
        showErrorToast(context, context.getString(resId));
    }

    public static void showErrorToast(Context context, String text) {
        if (!ContextUtils.checkContext(context)) {
            return;
        }
        if (TextUtils.isEmpty(text)) {
            return;
        }
        com.zendevan.view.ToastUtils2.makeFailToast(context, text, null).show();
    }

    public static void showToastRes(Context context, int resId) {
        if (context == null) {
            return;
        }
        showToast(context, context.getString(resId));
    }

    /**
     * Returns null unless the context is an Activity that passes checkContext.
     */
    public static Dialog createDialog(Context context, String message) {
        if (!(context instanceof Activity)) {
            return null;
        }
        if (!ContextUtils.checkContext(context)) {
            return null;
        }
        return com.zendevan.view.ToastUtils2.createLoadingDialog(context, message, false);
    }

    public static Dialog createDialogWithView(Context context, Context dialogContext) {
        if (!(context instanceof Activity)) {
            return null;
        }
        if (!ContextUtils.checkContext(context)) {
            return null;
        }
        return com.zendevan.view.ToastUtils2.createLoadingDialog(context, dialogContext);
    }

    /**
     * Exceptions from dismissing, for example after the dialog's window is gone, are caught and
     * printed.
     */
    public static void dismissDialog(Dialog dialog) {
        try {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void showNetworkError(Activity activity) {
        if (!ContextUtils.checkContext(activity)) {
            return;
        }
        OneButtonDialog2.create(activity)
                .setContent("网络出错，请稍后再试")
                .show();
    }

}
