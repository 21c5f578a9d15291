package com.zendevan.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * The avatar on the change-avatar page.
 */
public class AvatorImageView extends ImageView {
    /**
     * Only the XML inflation constructor exists, so the view comes from layouts.
     */
    public AvatorImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
