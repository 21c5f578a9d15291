/*
 * Keeps one process-wide registry of the image loaders the host lends the user centre, reached
 * through getInstance and filled by addImageLoaderListener.
 */
package com.zendevan.sdk;

import com.zendevan.listener.ImageLoaderListener;

import java.util.ArrayList;
import java.util.List;

/**
 * What the host lends the user centre: its image loaders.
 */
public class UserCenter2345Library {
    private static final UserCenter2345Library INSTANCE = new UserCenter2345Library();
    private final List<ImageLoaderListener> imageLoaderListeners = new ArrayList<>();

    public static UserCenter2345Library getInstance() {
        return INSTANCE;
    }

    public void addImageLoaderListener(ImageLoaderListener listener) {
        // Null and already-registered listeners are skipped, so adding the same loader twice
        // leaves a single entry.
        if (listener != null && !imageLoaderListeners.contains(listener)) {
            imageLoaderListeners.add(listener);
        }
    }

    public List<ImageLoaderListener> getImageLoaderListeners() {
        // The live list is returned, so changes made by a caller show up in the registry itself.
        return imageLoaderListeners;
    }
}
