package com.lib.base.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Dates in the device's time zone.
 */
public class DateUtils {

    /** The time in milliseconds in the given pattern ("yyyyMMdd_HHmmss"). */
    public static String formatDateTime(long timeMs, String pattern) {
        // A new formatter is made per call, because SimpleDateFormat is not thread-safe.
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(timeMs));
    }
}
