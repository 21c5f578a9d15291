package com.lib.base.util;

/**
 * Debounces clicks across the app.
 */
public class ClickUtils {
    private static final long MIN_INTERVAL_MS = 500L;
    private static long lastClickTime;

    /** True for a click within 500 ms of the last one let through, which is then ignored. */
    public static synchronized boolean isFastClick() {
        long now = System.currentTimeMillis();
        long gap = now - lastClickTime;
        // A zero or negative gap, as when the clock moves back, counts as a new click and is let
        // through.
        if (0L < gap && gap < MIN_INTERVAL_MS) {
            return true;
        }
        lastClickTime = now;
        return false;
    }
}
