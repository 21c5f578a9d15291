/*
 * Callback pair that reports whether an image load produced a Drawable or failed.
 */
package com.lib.base.imageloader;

import android.graphics.drawable.Drawable;

/**
 * Result of ImageLoader2.loadWithListener.
 */
public interface ImageLoadListener {
    void onLoadSuccess(Drawable drawable);

    void onLoadFail();
}
