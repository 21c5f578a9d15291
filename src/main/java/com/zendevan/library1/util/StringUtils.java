package com.zendevan.library1.util;

import android.text.TextUtils;

public class StringUtils {
    public static boolean isEmpty(String text) {
        return TextUtils.isEmpty(text);
    }

    /**
     * Also shows the message as a toast when the text is empty.
     */
    public static boolean isEmpty(String text, String toastMsg) {
        if (TextUtils.isEmpty(text)) {
            // The toast shows only for empty text, and not at all without a context.
            ToastUtils.showLongToast(toastMsg);
            return true;
        }
        return false;
    }
}
