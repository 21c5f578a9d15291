/*
 * Applies the same click throttling to a clickable text span: onFastClick runs only when the
 * previous accepted click is at least DELAY_TIME in the past, 600 ms by default. Its static
 * timestamp is separate from the listener class's timestamp but shared by every span instance. If
 * forceEnable is set, one accepted click locks the span until setForceClickable(false) is called.
 */
package com.zendevan.listener;

import android.text.style.ClickableSpan;
import android.view.View;

public abstract class UcClickFastSpan extends ClickableSpan {

    private static long lastClickTime;

    private long DELAY_TIME = 600L;

    private boolean forceEnable = false;

    private boolean forceClickable = false;

    private boolean isFastDoubleClick() {
        long time = System.currentTimeMillis();
        long timeD = time - lastClickTime;
        if (0 < timeD && timeD < DELAY_TIME) {
            return true;
        }
        lastClickTime = time;
        // Records that a click was accepted. Combined with forceEnable, this makes isForceEnable
        // true and drops every following click.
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
    public void onClick(View widget) {
        if (isForceEnable() || isFastDoubleClick()) {
            return;
        } else {
            onFastClick(widget);
        }
    }

    public void setForceClickable(boolean forceClickable) {
        this.forceClickable = forceClickable;
    }

    public UcClickFastSpan() {
    }

    public UcClickFastSpan(boolean forceEnable) {
        this.forceEnable = forceEnable;
    }

    public UcClickFastSpan(long delayTime) {
        this.DELAY_TIME = delayTime;
    }

    public UcClickFastSpan(boolean forceEnable, long delayTime) {
        this.forceEnable = forceEnable;
        this.DELAY_TIME = delayTime;
    }
}
