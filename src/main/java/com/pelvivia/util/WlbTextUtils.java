/*
 * True when the array is null or any entry is null or empty; an empty array gives false.
 */
package com.pelvivia.util;

import android.text.TextUtils;

public class WlbTextUtils {

    public static boolean isAnyEmpty(String... values) {
        if (values == null) {
            return true;
        }
        for (String value : values) {
            if (TextUtils.isEmpty(value)) {
                return true;
            }
        }
        return false;
    }
}
