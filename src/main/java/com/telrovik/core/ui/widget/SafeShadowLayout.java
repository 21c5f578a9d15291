/*
 * Wraps the third-party ShadowLayout so that anything thrown while its children draw is printed
 * instead of propagating out of the draw pass.
 */
package com.telrovik.core.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Build;
import android.util.AttributeSet;

import androidx.annotation.RequiresApi;

import com.lihang.ShadowLayout;

public class SafeShadowLayout extends ShadowLayout {

    public SafeShadowLayout(Context context) {
        super(context);
    }

    public SafeShadowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SafeShadowLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Catching Throwable also catches errors, not only exceptions; when one occurs, the
        // remaining children may be left undrawn for that frame.
        try {
            super.dispatchDraw(canvas);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
}
