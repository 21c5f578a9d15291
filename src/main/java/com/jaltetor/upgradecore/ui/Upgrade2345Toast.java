/*
 * Lazily creates a single shared helper for showing toast messages. On first use the constructor
 * builds a centred custom-view Toast from the configured alert toast maker, if a config and a
 * maker exist. showLong and showShort both go through showToast, which creates a standard text
 * toast with the application context on each call.
 */
package com.jaltetor.upgradecore.ui;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.jaltetor.commonlib.interfacz.IAleartToastMaker;
import com.jaltetor.commonlib.utils.CommonUtil;
import com.jaltetor.upgradecore.manager.UpgradeManager;

public class Upgrade2345Toast {
    private static Upgrade2345Toast instance;
    /**
     * Stays null when there is no upgrade config or it has no alert toast maker.
     */
    private Toast toast = null;
    private TextView titleView;

    private Upgrade2345Toast() {
        if (UpgradeManager.getUpgradeConfig() != null) {
            IAleartToastMaker maker = UpgradeManager.getUpgradeConfig().getAlertToastMaker();
            if (maker != null) {
                Context context = CommonUtil.getContext();
                View view = LayoutInflater.from(context).inflate(maker.getContentViewId(), null);
                maker.bindContentView(view);
                titleView = maker.getTitleView();
                toast = new Toast(context);
                // Centred on screen, then moved 70 pixels down by the y offset.
                toast.setGravity(Gravity.CENTER, 0, 70);
                toast.setView(view);
            }
        }
    }

    /**
     * The instance is created once, inside the class lock on the first call, and the config is
     * read only at that moment; later changes to the config do not reach it.
     */
    public static Upgrade2345Toast getInstance() {
        if (instance == null) {
            synchronized (Upgrade2345Toast.class) {
                if (instance == null) {
                    instance = new Upgrade2345Toast();
                }
            }
        }
        return instance;
    }

    public void showLong(String text) {
        showToast(text, Toast.LENGTH_LONG);
    }

    public void showShort(String text) {
        showToast(text, Toast.LENGTH_SHORT);
    }

    private void showToast(String text, int duration) {
        // A new standard text toast is built for each message with the given text and duration.
        Toast.makeText(CommonUtil.getContext(), text, duration).show();
    }
}
