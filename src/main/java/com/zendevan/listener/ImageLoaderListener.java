package com.zendevan.listener;

import android.widget.ImageView;

/**
 * The host's image loader, which the user centre's pages show avatars with.
 */
public interface ImageLoaderListener {
    /**
     * Every registered listener gets each image, not just the first one.
     */
    void load(ImageView imageView, String imageUrl);
}
