/*
 * Turns dp into whole pixels using the display density, adding 0.5 before truncating.
 */
package com.zendevan.common;

import android.content.Context;

public class DensityUtils {
    public static int dpToPx(Context context, double dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5);
    }
}
