package com.lib.base.util;

import java.util.Locale;

public class TimeUtils {

    /** Milliseconds as hours, minutes and seconds, "HH:mm:ss" (also ffmpeg's time form). */
    public static String formatTime(long ms) {
        long s = ms / 1000;
        return String.format(Locale.US, "%02d:%02d:%02d", s / 3600, s / 60 % 60, s % 60);
    }
}
