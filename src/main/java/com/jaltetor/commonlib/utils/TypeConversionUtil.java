/*
 * Parses integers leniently: spaces are trimmed, and null, empty, non-numeric or out-of-range text
 * gives the default, 0 unless one is given.
 */
package com.jaltetor.commonlib.utils;

public class TypeConversionUtil {

    public static int parseInt(String value) {
        return parseInt(value, 0);
    }

    public static int parseInt(String value, int defaultValue) {
        try {
            return Integer.parseInt(value.trim());
        } catch (Exception e) {
            return defaultValue;
        }
    }
}
