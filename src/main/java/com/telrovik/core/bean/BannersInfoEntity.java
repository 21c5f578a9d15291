/*
 * Banner bean: a Feature plus an image string and a resource id.
 */
package com.telrovik.core.bean;

import android.text.TextUtils;

import com.lib.base.annotation.NotProguard;

@NotProguard
public class BannersInfoEntity extends Feature {
    private String image;
    private int resId;

    public String getImage() {
        return image;
    }

    public int getResId() {
        return resId;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setResId(int resId) {
        this.resId = resId;
    }

    @Override
    public boolean valid() {
        // Feature does not override valid(), so this uses AdEntity's action check and also
        // requires an image; a resId alone is not enough.
        return super.valid() && !TextUtils.isEmpty(image);
    }
}
