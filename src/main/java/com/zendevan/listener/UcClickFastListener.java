/*
 * Throttles clicks so that onFastClick runs only when enough time has passed since the last
 * accepted click. The last-click time is static, so every instance of this class shares one
 * window: an accepted click on one view also suppresses clicks on other views. With forceEnable
 * set, the first accepted click blocks all later clicks until setForceClickable(false) resets the
 * flag.
 */
package com.zendevan.listener;

import android.view.View;

public abstract class UcClickFastListener implements View.OnClickListener {
    private static long lastClickTime;

    private long DELAY_TIME = 500L;

    private boolean forceEnable = false;

    private boolean forceClickable = false;

    private boolean isFastDoubleClick() {
        long time = System.currentTimeMillis();
        long timeD = time - lastClickTime;
        // Only a positive gap shorter than DELAY_TIME counts as a repeat. With 500 ms, a click 300
        // ms after the last one is dropped, while a gap of 500 ms or more, or a clock that went
        // backwards, is accepted.
        if (0 < timeD && timeD < DELAY_TIME) {
            return true;
        }
        lastClickTime = time;
        forceClickable = true;
        return false;
    }

    private boolean isForceEnable() {
        return forceEnable && forceClickable;
    }

    public boolean isForceClickable() {
        return forceClickable;
    }

    public abstract void onFastClick(View v);

    @Override
    public void onClick(View v) {
        if (isForceEnable() || isFastDoubleClick()) {
            return;
        } else {
            onFastClick(v);
        }
    }

    public void setForceClickable(boolean forceClickable) {
        this.forceClickable = forceClickable;
    }

    public UcClickFastListener() {
    }

    public UcClickFastListener(boolean forceEnable) {
        this.forceEnable = forceEnable;
    }

    public UcClickFastListener(long delayTime) {
        this.DELAY_TIME = delayTime;
    }

    public UcClickFastListener(boolean forceEnable, long delayTime) {
        this.forceEnable = forceEnable;
        this.DELAY_TIME = delayTime;
    }
}
