/*
 * Shows short, long or centred toasts from text or a string resource, using the application
 * returned by AppConfig. Each show method ends in showToast or showToastAt. Both drop empty text,
 * then create and show the Toast inside a Runnable passed to TaskExecutor.executeOnMain, and print
 * any Throwable. The nested Handler and the two reflection fields let a toast's internal Handler
 * be swapped for one that swallows dispatch errors.
 */
package com.lib.base.compat;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.Toast;

import com.lib.base.thread.TaskExecutor;
import com.lib.base.util.AppConfig;

import java.lang.reflect.Field;

public class ToastCompat {

    // 包装原Handler，吞掉分发消息时抛出的异常
    private static class SafeToastHandler extends Handler {
        private Handler target;

        @Override
        public void dispatchMessage(Message msg) {
            try {
                super.dispatchMessage(msg);
            } catch (Throwable ignored) {
            }
        }

        @Override
        public void handleMessage(Message msg) {
            target.handleMessage(msg);
        }

        /**
         * The no-argument Handler constructor binds the wrapper to the calling thread's Looper and
         * throws on a thread without one.
         */
        private SafeToastHandler(Handler target) {
            this.target = target;
        }
    }

    private static Field toastTnField;
    private static Field tnHandlerField;

    /**
     * Only a null check, so any non-null Toast counts as valid.
     */
    public static boolean isToastValid(Toast toast) {
        if (toast == null) {
            return false;
        } else {
            return true;
        }
    }

    public static void showCenteredToast(String text) {
        showToastAt(text, Toast.LENGTH_SHORT, Gravity.CENTER);
    }

    /**
     * The string is resolved on the calling thread, and an unknown resId makes getString throw
     * before anything is queued.
     */
    public static void showLongToast(int resId) {
        if (AppConfig.getApplication() != null) {
            showLongToast(AppConfig.getApplication().getString(resId));
        }
    }

    public static void showShortToast(int resId) {
        if (AppConfig.getApplication() != null) {
            showShortToast(AppConfig.getApplication().getString(resId));
        }
    }

    public static void showLongToast(String text) {
        showToast(text, Toast.LENGTH_LONG);
    }

    public static void showShortToast(String text) {
        showToast(text, Toast.LENGTH_SHORT);
    }

    private static void showToast(final String text, final int duration) {
        // These guards run on the calling thread, so empty text or a missing application returns
        // before any Runnable is queued.
        if (TextUtils.isEmpty(text) || AppConfig.getApplication() == null) {
            return;
        }
        TaskExecutor.executeOnMain(new Runnable() {
            @Override
            public void run() {
                try {
                    Toast toast = Toast.makeText(AppConfig.getApplication(), text, duration);
                    if (ToastCompat.isToastValid(toast)) {
                        toast.show();
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private static void showToastAt(final String text, final int duration, final int gravity) {
        if (TextUtils.isEmpty(text) || AppConfig.getApplication() == null) {
            return;
        }
        TaskExecutor.executeOnMain(new Runnable() {
            @Override
            public void run() {
                try {
                    Toast toast = Toast.makeText(AppConfig.getApplication(), text, duration);
                    // Offsets 0, 0 keep the toast exactly at the given gravity, for example
                    // Gravity.CENTER from showCenteredToast.
                    toast.setGravity(gravity, 0, 0);
                    if (isToastValid(toast)) {
                        toast.show();
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        });
    }

    // 通过反射把Toast内部的Handler替换为SafeToastHandler
    private static boolean hookToastHandler(Toast toast) {
        // Returns false and leaves the toast unchanged when the toast or either field is null, or
        // when any reflection step throws.
        if (toast != null && toastTnField != null && tnHandlerField != null) {
            try {
                Object tn = toastTnField.get(toast);
                Handler origHandler = (Handler) tnHandlerField.get(tn);
                tnHandlerField.set(tn, new SafeToastHandler(origHandler));
                return true;
            } catch (Throwable e) {
            }
        }
        return false;
    }

}
