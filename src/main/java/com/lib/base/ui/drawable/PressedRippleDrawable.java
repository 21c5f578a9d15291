/*
 * Draws a filled circle at the center of its bounds while the host view is pressed, growing its
 * radius from zero over a short linear animation. onStateChange looks for the pressed state,
 * records it and starts the animator. The animator drives setRadiusRatio, which invalidates so
 * that draw repaints. draw paints only while pressed is set or while the animator's start/end
 * listener reports it running, so the circle can finish growing after release. setBounds supplies
 * the center and the maximum radius that draw reads, so bounds must be set before the circle lands
 * in a meaningful place.
 */
package com.lib.base.ui.drawable;

import android.animation.Animator;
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
import com.lib.base.util.ScreenUtils;

/**
 * pressed ripple drawable，fill circle when view pressed
 */
public class PressedRippleDrawable extends Drawable {

    /**
     * default ripple animation duration
     */
    private static final int ANIMATION_DURATION = 50;

    /**
     * property for ripple animation
     */
    private static final String RADIUS_RATIO_PROPERTY = "radiusRatio";

    /**
     * max radius for ripple
     */
    private static final float MAX_RADIUS_DP = ScreenUtils.dp2px(20);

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
    private boolean useAnimation;

    /**
     * whether view pressed
     */
    private boolean pressed;

    /**
     * whether this drawable is animating
     */
    private boolean animating;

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
     * PressedRippleDrawable constructor
     */
    public PressedRippleDrawable() {
        // Animator and paint must exist before any state change or draw call reaches them.
        initAnimator();
    }

    // ------------------------ ripple animator init and property update ------------------------

    /**
     * init animator and paint for PressedRippleDrawable
     */
    @SuppressLint("NewApi")
    private void initAnimator() {
        useAnimation = true;
        // ObjectAnimator drives the property by name, so RADIUS_RATIO_PROPERTY must stay matched
        // to setRadiusRatio. Over 50 ms the ratio runs from 0 to 1.
        animator = ObjectAnimator.ofFloat(this, PressedRippleDrawable.RADIUS_RATIO_PROPERTY, 0.0f, 1.0f);
        animator.setDuration(ANIMATION_DURATION);
        animator.setInterpolator(new LinearInterpolator());
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // Keeps draw painting after release until the growth finishes, since draw checks
                // pressed or animating.
                PressedRippleDrawable.this.animating = true;
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                PressedRippleDrawable.this.animating = false;
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }
        });
        paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        paint.setDither(true);
        paint.setAntiAlias(true);
        // The color is read through the application returned by AppConfig, so that must already be
        // available when this drawable is constructed.
        paint.setColor(ContextCompat.getColor(AppConfig.getApplication(), R.color.pressed_ripple));
    }

    /**
     * set animation radius ratio
     *
     * @param radiusRatio radius ratio
     */
    @Keep
    private void setRadiusRatio(float radiusRatio) {
        // Skips a redraw when the same value arrives twice.
        if (this.radiusRatio == radiusRatio) {
            return;
        }
        this.radiusRatio = radiusRatio;
        invalidateSelf();
    }

    // ------------------------ Drawable inherit methods ------------------------

    @Override
    public void draw(@NonNull Canvas canvas) {
        if (pressed || animating) {
            // The radius is maxRadius scaled by the ratio: with the 20 dp maximum, a ratio of 0.5
            // gives a 10 dp circle. After release the ratio stays where the animation left it, but
            // nothing is drawn once both flags are false.
            canvas.drawCircle(centerX, centerY, maxRadius * radiusRatio, paint);
        }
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
        boolean stateChange = false;
        // Only the presence of state_pressed matters; every other entry in the set is ignored.
        for (int value : state) {
            if (value == android.R.attr.state_pressed) {
                stateChange = true;
                break;
            }
        }
        if (stateChange) {
            pressed = true;
            if (useAnimation) {
                // Any state change whose set still includes state_pressed restarts the growth from
                // a ratio of 0.
                animator.start();
            } else {
                // Without animation, the circle appears at full size at once.
                radiusRatio = 1.0f;
                invalidateSelf();
            }
        } else {
            pressed = false;
            // Redraws so that draw sees pressed as false and stops painting, unless the animation
            // is still running.
            invalidateSelf();
        }
        return super.onStateChange(state);
    }

    @Override
    public void setBounds(int left, int top, int right, int bottom) {
        super.setBounds(left, top, right, bottom);
        // The center is half the width and height, measured from the canvas origin rather than
        // from left and top. Bounds 0,0,100,60 give (50,30).
        this.centerX = (right - left) / 2.0f;
        this.centerY = (bottom - top) / 2.0f;
        // The maximum radius stays at 20 dp whatever the size of the bounds.
        maxRadius = MAX_RADIUS_DP;
    }
}
