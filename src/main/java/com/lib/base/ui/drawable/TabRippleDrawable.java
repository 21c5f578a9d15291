/*
 * Draws a circle that grows out from the center of its bounds while fading out, each time the host
 * view becomes both pressed and enabled. onStateChange starts an ObjectAnimator that drives
 * setRadiusRatio from 0 to 1 over 250 ms, invalidating on each step. draw derives both radius and
 * alpha from that single ratio, so the circle is fully transparent once the animation ends.
 * setBounds computes the center and maximum radius that draw depends on.
 */
package com.lib.base.ui.drawable;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.view.animation.LinearInterpolator;

import androidx.annotation.IntRange;
import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.lib.base.R;
import com.lib.base.util.AppConfig;

/**
 * tab ripple drawable，fill circle when tab click
 */
public class TabRippleDrawable extends Drawable {

    /**
     * default ripple animation duration
     */
    private static final int ANIMATION_DURATION = 250;

    /**
     * max alpha
     */
    private static final int MAX_ALPHA = 128;

    /**
     * property for ripple animation
     */
    private static final String RADIUS_RATIO_PROPERTY = "radiusRatio";

    /**
     * ripple paint
     */
    private Paint paint;

    /**
     * ripple animator
     */
    private ObjectAnimator animator;

    /**
     * whether use animation
     */
    private boolean animationEnabled;

    /**
     * ripple circle center x point
     */
    private float centerX;

    /**
     * ripple circle center y point
     */
    private float centerY;

    /**
     * radius ratio， range between 0 ~ 1
     */
    private float radiusRatio;

    /**
     * max radius，ripple circle radius when radius ratio = 1
     */
    private float maxRadius;

    /**
     * TabRippleDrawable constructor
     */
    public TabRippleDrawable() {
        // Must run before any draw or state change, since both use the paint and the animator.
        initAnimator();
    }

    // ------------------------ ripple animator init and property update ------------------------

    /**
     * init animator and paint for TabRippleDrawable
     */
    private void initAnimator() {
        animationEnabled = true;
        // The animator reaches its setter through this property name, so the string must stay
        // matched to setRadiusRatio.
        animator = ObjectAnimator.ofFloat(this, TabRippleDrawable.RADIUS_RATIO_PROPERTY, 0.0f, 1.0f);
        animator.setDuration(ANIMATION_DURATION);
        animator.setInterpolator(new LinearInterpolator());
        paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        paint.setDither(true);
        paint.setAntiAlias(true);
        paint.setColor(ContextCompat.getColor(AppConfig.getApplication(), R.color.main_blue));
        // draw recomputes the alpha from the ratio on every frame, so this value holds only until
        // the first draw.
        setAlpha(0);
    }

    /**
     * set animation radius ratio
     *
     * @param radiusRatio radius ratio
     */
    @Keep
    private void setRadiusRatio(float radiusRatio) {
        // Avoids invalidating when the value is unchanged.
        if (this.radiusRatio == radiusRatio) {
            return;
        }
        this.radiusRatio = radiusRatio;
        invalidateSelf();
    }

    // ------------------------ Drawable inherit methods ------------------------

    @Override
    public void draw(@NonNull Canvas canvas) {
        // Alpha falls linearly as the ratio rises: a ratio of 0 gives 128, 0.5 gives 64, and 1
        // gives 0, so the circle fades as it grows.
        paint.setAlpha((int) ((1.0f - radiusRatio) * MAX_ALPHA));
        // Painted on every draw with no state check. Before the first animation the ratio is 0,
        // giving a zero radius; after an animation the alpha is 0.
        canvas.drawCircle(centerX, centerY, maxRadius * radiusRatio, paint);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public void setAlpha(@IntRange(from = 0, to = 255) int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(@Nullable ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public boolean isStateful() {
        return true;
    }

    @SuppressLint("NewApi")
    @Override
    protected boolean onStateChange(int[] state) {
        boolean pressed = false;
        boolean enabled = false;
        // Both states must appear in the same state set; their order does not matter.
        for (int value : state) {
            if (value == android.R.attr.state_pressed) {
                pressed = true;
            }
            if (value == android.R.attr.state_enabled) {
                enabled = true;
            }
        }
        // A press on a disabled view starts nothing. Each qualifying state change restarts the
        // animation from 0.
        if (animationEnabled && pressed && enabled) {
            animator.start();
        }
        return super.onStateChange(state);
    }

    @Override
    public void setBounds(int left, int top, int right, int bottom) {
        super.setBounds(left, top, right, bottom);
        // The center is half the width and height, measured from the canvas origin. Bounds
        // 0,0,200,80 give (100,40).
        this.centerX = (right - left) / 2.0f;
        this.centerY = (bottom - top) / 2.0f;
        // Takes the larger half-dimension, so in that example maxRadius is 100: the full circle
        // reaches the left and right edges and extends past the top and bottom.
        maxRadius = Math.max(centerX, centerY);
    }
}
