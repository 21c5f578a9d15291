package com.lib.base.util;

/**
 * Lenient number parsing.
 */
public class NumberUtils {

    /** The string as an int, or def when it is null or not a number. */
    public static int toInt(String value, int def) {
        if (value == null) return def;
        try {
            // Trimmed first, so " 42 " gives 42; "4.2" or text beyond the int range gives def.
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }
}
