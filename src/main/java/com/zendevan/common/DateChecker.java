/*
 * Compares two times given in seconds by local calendar day: both are turned into milliseconds,
 * then their year and day of year are compared.
 */
package com.zendevan.common;

import java.util.Calendar;

public class DateChecker {
    /**
     * Whether two times in seconds fall on the same local day.
     */
    public static boolean isSameDay(long firstSeconds, long secondSeconds) {
        Calendar first = Calendar.getInstance();
        first.setTimeInMillis(firstSeconds * 1000);
        Calendar second = Calendar.getInstance();
        second.setTimeInMillis(secondSeconds * 1000);
        // The year check is needed because day of year alone would match, say, 1 January of two
        // different years.
        return first.get(Calendar.YEAR) == second.get(Calendar.YEAR)
                && first.get(Calendar.DAY_OF_YEAR) == second.get(Calendar.DAY_OF_YEAR);
    }
}
