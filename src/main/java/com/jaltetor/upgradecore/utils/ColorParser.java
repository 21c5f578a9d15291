package com.jaltetor.upgradecore.utils;

import android.graphics.Color;
import android.text.TextUtils;

public class ColorParser {

    /** A colour of the server's answer ("#ff5040" or "ff5040"); 0, "not set", when empty or bad. */
    public static int parseColor(String color) {
        if (TextUtils.isEmpty(color)) {
            return 0;
        }
        try {
            // Adds "#" when missing, so "ff5040" becomes "#ff5040". A returned 0 is also
            // transparent black, so "#00000000" reads as not set.
            return Color.parseColor(color.startsWith("#") ? color : "#" + color);
        } catch (IllegalArgumentException e) {
            return 0;
        }
    }
}
