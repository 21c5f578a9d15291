/*
 * Set once when the class loads: true on API 30 (Android 11) or later.
 */
package com.zendevan.library1.util;

import android.os.Build;

public class UcDeviceUtils {
    public static final boolean ATLEAST_API_30 = Build.VERSION.SDK_INT >= Build.VERSION_CODES.R;
}
