package com.zendevan.listener;

import android.view.View;

/**
 * Passes a click on unless it comes within 500 ms of the last one it passed.
 */
public class UcOnLimitClickHelper implements View.OnClickListener {
    private static final long LIMIT_MS = 500L;
    private final UcOnLimitClickListener listener;
    private long lastClickTime;

    public UcOnLimitClickHelper(UcOnLimitClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        long now = System.currentTimeMillis();
        // Measured from the last passed click, so blocked clicks do not extend the wait; the first
        // click always passes.
        if (now - lastClickTime < LIMIT_MS) {
            return;
        }
        lastClickTime = now;
        if (listener != null) {
            listener.onClick(v);
        }
    }
}
