package com.zendevan.image;

import android.text.TextUtils;
import android.widget.ImageView;

import com.zendevan.R;

/**
 * Shows the user's avatar, or the default one when the user has none.
 */
public class AvatarLoader {
    public static void load(ImageView imageView, String url) {
        if (imageView == null) {
            return;
        }
        // Null and empty URLs both show the default drawable and never reach the host's loaders.
        if (TextUtils.isEmpty(url)) {
            imageView.setImageResource(R.drawable.uc_default_avatar);
        } else {
            ImageLoader.load(imageView, url);
        }
    }
}
