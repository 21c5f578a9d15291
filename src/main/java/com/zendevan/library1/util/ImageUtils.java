/*
 * Returns the bitmap's pixel byte count, or 0 for a null bitmap.
 */
package com.zendevan.library1.util;

import android.graphics.Bitmap;

public class ImageUtils {
    public static long getBitmapsize(Bitmap bitmap) {
        return bitmap == null ? 0 : bitmap.getByteCount();
    }
}
