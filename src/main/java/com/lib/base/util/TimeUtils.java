package com.lib.base.util;

import java.util.Locale;

public class TimeUtils {

    /** Milliseconds as hours, minutes and seconds, "HH:mm:ss" (whole seconds, for display). */
    public static String formatTime(long ms) {
        long s = ms / 1000;
        // Hours are not capped at 24: 90,061,000 ms gives "25:01:01".
        return String.format(Locale.US, "%02d:%02d:%02d", s / 3600, s / 60 % 60, s % 60);
    }

    /** Milliseconds as "HH:mm:ss.SSS", ffmpeg's time form to the millisecond. */
    public static String formatTimeMillis(long ms) {
        // For example, 1,234 ms gives "00:00:01.234".
        return formatTime(ms) + String.format(Locale.US, ".%03d", ms % 1000);
    }

    /** A duration as "mm:ss", or "HH:mm:ss" from an hour on; a negative one as zero. */
    public static String formatDuration(long ms) {
        long s = Math.max(ms, 0) / 1000;
        // Under an hour, minutes run up to 59: 125,000 ms gives "02:05".
        return s >= 3600 ? formatTime(ms) : String.format(Locale.US, "%02d:%02d", s / 60, s % 60);
    }

    /** Splits milliseconds into parts[0..3]: hours, minutes, seconds and hundredths of a second. */
    public static void splitTime(long ms, int[] parts) {
        long s = Math.max(ms, 0) / 1000;
        parts[0] = (int) (s / 3600);
        parts[1] = (int) (s / 60 % 60);
        parts[2] = (int) (s % 60);
        // parts needs at least four slots. The hundredths come from the leftover milliseconds:
        // 1,234 ms gives 23.
        parts[3] = (int) (Math.max(ms, 0) % 1000 / 10);
    }
}
