/*
 * Builds the screen size from the context's display metrics as width*height; a 1080 by 2340 pixel
 * display gives "1080*2340".
 */
package com.pelvivia.util;

import android.content.Context;
import android.util.DisplayMetrics;

public class WlbDeviceUtils {

    /**
     * Width*height in pixels, or null without a context.
     */
    public static String getResolution(Context context) {
        if (context == null) {
            return null;
        }
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return metrics.widthPixels + "*" + metrics.heightPixels;
    }
}
