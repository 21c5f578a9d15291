/*
 * Passes the view and URL to every image loader listener registered with the library, in list
 * order; a null view is ignored.
 */
package com.zendevan.image;

import android.widget.ImageView;

import com.zendevan.listener.ImageLoaderListener;
import com.zendevan.sdk.UserCenter2345Library;

/**
 * Shows an image through the host's loaders.
 */
public class ImageLoader {
    public static void load(ImageView imageView, String url) {
        if (imageView == null) {
            return;
        }
        for (ImageLoaderListener listener : UserCenter2345Library.getInstance().getImageLoaderListeners()) {
            listener.load(imageView, url);
        }
    }
}
