/*
 * Shows a long toast through the manager's application context and does nothing when there is no
 * context or the message is null or empty.
 */
package com.zendevan.library1.util;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.zendevan.library1.UserCenter2345Manager;

public class ToastUtils {
    public static void showLongToast(String message) {
        Context context = UserCenter2345Manager.getInstance().getApplicationContext();
        if (context != null && !TextUtils.isEmpty(message)) {
            Toast.makeText(context, message, Toast.LENGTH_LONG).show();
        }
    }
}
