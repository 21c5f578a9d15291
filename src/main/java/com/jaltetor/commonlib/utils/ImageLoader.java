package com.jaltetor.commonlib.utils;

import android.text.TextUtils;
import android.widget.ImageView;

import com.lib.base.imageloader.ImageLoader2;

/**
 * Loads the dialogs' head images: through the app's loader when it gives one, else the URL with
 * Glide, the placeholder showing until it comes (and when there is no URL).
 */
public class ImageLoader {

    public interface CustomLoader {
        void load(String url, ImageView imageView, int placeholderRes);
    }

    private static CustomLoader customLoader;

    public static void setCustomLoader(CustomLoader loader) {
        customLoader = loader;
    }

    /**
     * A null view is ignored.
     */
    public static void load(String url, ImageView imageView, int placeholderRes) {
        if (imageView == null) {
            return;
        }
        // A custom loader gets every call, even an empty URL, and handles the placeholder itself.
        if (customLoader != null) {
            customLoader.load(url, imageView, placeholderRes);
        } else if (TextUtils.isEmpty(url)) {
            imageView.setImageResource(placeholderRes);
        } else {
            // The same placeholder stands both while loading and when loading fails.
            ImageLoader2.loadStringWithPlaceholder(imageView.getContext(), imageView, url, placeholderRes, placeholderRes, false);
        }
    }
}
