package com.pelvivia.util;

public class WlbDateUtils {

    /**
     * True once more than intervalMillis have passed since time.
     */
    public static boolean moreThan(long time, long intervalMillis) {
        // Strictly greater: exactly intervalMillis later is still false, and a future time is
        // false.
        return System.currentTimeMillis() - time > intervalMillis;
    }
}
