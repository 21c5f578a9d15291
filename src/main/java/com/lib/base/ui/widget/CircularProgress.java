/*
 * Draws a rotating loading arc over a full background ring, with an optional logo bitmap centered
 * in the view. Two infinite ObjectAnimators drive it: one turns currentGlobalAngle toward 360
 * every 1.6s, and the other sweeps currentSweepAngle toward 300 every 0.9s. Each setter
 * invalidates the view, so draw recomputes the arc on every frame. Each sweep repeat calls
 * advanceSegment, which flips between a growing and a shrinking phase and moves baseOffset on by
 * 60 degrees after every pair. Attach and visibility callbacks start and stop the animators, and
 * both calls do nothing when already in that state.
 */
package com.lib.base.ui.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Property;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

import androidx.core.content.ContextCompat;

import com.lib.base.R;

/**
 * A View that displays an animated loading indicator.
 * An arc rotates continuously over a background ring while alternately growing and shrinking;
 * an optional logo is drawn in the center.
 */
public class CircularProgress extends View {
    /**
     * Sweep animation duration in ms
     */
    private static final int SWEEP_DURATION = 900;

    /**
     * Rotation animation duration in ms
     */
    private static final int ROTATION_DURATION = 1600;

    /**
     * Minimum arc length and gap in degrees
     */
    private static final int GAP_ANGLE = 30;

    /**
     * Default stroke width for both ring and arc, in dp. For example, a density of 3 gives 7.5px.
     */
    private static final float DEFAULT_BORDER_WIDTH_DP = 2.5f;

    private static final Interpolator LINEAR_INTERPOLATOR = new LinearInterpolator();
    private static final Interpolator ACCELERATE_DECELERATE_INTERPOLATOR = new AccelerateDecelerateInterpolator();

    ///////////////////////////////////////////////////////////////////////////
    // Variables
    ///////////////////////////////////////////////////////////////////////////
    private boolean running;


    /**
     * Driven by rotateAnimator from 0 to 360 on each cycle.
     */
    private float currentGlobalAngle;
    /**
     * Driven by sweepAnimator from 0 to 300 on each cycle.
     */
    private float currentSweepAngle;


    /**
     * Subtracted from the start angle in draw. It grows by 60 per grow/shrink pair and wraps at
     * 360, so each new pair begins at a different spot.
     */
    private float baseOffset;

    /**
     * true while the arc grows and false while it shrinks; flipped on every sweep repeat.
     */
    private boolean clockwise = true;

    private Paint arcPaint;

    /**
     * The oval passed to drawArc, inset in onSizeChanged so the stroke stays inside the view.
     */
    private final RectF arcBounds = new RectF();

    private ObjectAnimator rotateAnimator;

    private ObjectAnimator sweepAnimator;

    private Paint ringPaint;

    /**
     * Decoded once in the constructor and drawn only when showLogo is set.
     */
    private Bitmap logoBitmap;
    private int centerX;
    private int centerY;

    private float borderWidth;
    /**
     * Last size from onSizeChanged; used to place the background ring.
     */
    private int viewWidth;
    private int viewHeight;
    private boolean showLogo;

    /**
     * Per-frame arc geometry that draw recomputes from the animated angles.
     */
    private float arcStartAngle;
    private float arcSweepAngle;
    private int arcColor;
    private int ringBackgroundColor;
    /**
     * Cycles through 0..3, advancing once per grow/shrink pair in advanceSegment.
     */
    private int segmentIndex;
    String name;

    public CircularProgress(Context context) {
        this(context, null);
    }

    /**
     * Toggle between the growing and shrinking phase; advance segmentIndex when growing starts again
     */
    private void advanceSegment() {
        clockwise = !clockwise;
        // Entering the shrinking phase changes nothing else; the offset and index only move when
        // growing starts again.
        if (!clockwise) {
            return;
        }
        // Example: index 3 becomes 0, and baseOffset 330 becomes 30.
        segmentIndex = ++segmentIndex % 4;
        baseOffset = (baseOffset + 60) % 360;
    }

    private boolean isRunning() {
        return running;
    }

    public CircularProgress(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircularProgress(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        Resources resources = context.getResources();
        float density = resources.getDisplayMetrics().density;
        float thickness = DEFAULT_BORDER_WIDTH_DP * density;
        TypedArray a =
                context.obtainStyledAttributes(attrs, R.styleable.CircularProgress, defStyle, 0);
        // Without the attribute, the density-based default is used, e.g. 7.5px at density 3.
        borderWidth = a.getDimension(R.styleable.CircularProgress_borderWidth, thickness);
        showLogo = a.getBoolean(R.styleable.CircularProgress_isShowLogo, true);
        ringBackgroundColor = a.getColor(R.styleable.CircularProgress_ringBackgroundColor, ContextCompat.getColor(context, R.color.loading_bg));
        arcColor = a.getColor(R.styleable.CircularProgress_arcBackgroundColor, ContextCompat.getColor(context, R.color.loading_arc));

        a.recycle();
        logoBitmap = BitmapFactory.decodeResource(resources, R.drawable.new_loading_logo);
        arcPaint = new Paint();
        arcPaint.setAntiAlias(true);
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeCap(Paint.Cap.ROUND);
        arcPaint.setStrokeWidth(borderWidth);
        arcPaint.setColor(arcColor);

        ringPaint = new Paint();
        ringPaint.setAntiAlias(true);
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeCap(Paint.Cap.ROUND);
        ringPaint.setStrokeWidth(borderWidth);
        ringPaint.setColor(ringBackgroundColor);
        setupAnimators();
    }

    /**
     * create animators necessary for animating rotation and sweep
     */
    private void setupAnimators() {

        // These Property wrappers let the animators call the setters directly. Each setter
        // invalidates the view, so every animated value produces a redraw.
        final Property<CircularProgress, Float> rotateProperty =
                new Property<CircularProgress, Float>(Float.class, "angle") {
                    @Override
                    public Float get(CircularProgress object) {
                        return object.getCurrentGlobalAngle();
                    }

                    @Override
                    public void set(CircularProgress object, Float value) {
                        object.setCurrentGlobalAngle(value);
                    }
                };

        final Property<CircularProgress, Float> sweepProperty =
                new Property<CircularProgress, Float>(Float.class, "arc") {
                    @Override
                    public Float get(CircularProgress object) {
                        return object.getCurrentSweepAngle();
                    }

                    @Override
                    public void set(CircularProgress object, Float value) {
                        object.setCurrentSweepAngle(value);
                    }
                };
        // Only an end value is given, so the start is read from the property when start() runs.
        // The first cycle therefore goes from the current angle (0 at first) to 360.
        rotateAnimator = ObjectAnimator.ofFloat(this, rotateProperty, 360f);
        rotateAnimator.setInterpolator(LINEAR_INTERPOLATOR);
        rotateAnimator.setDuration(ROTATION_DURATION);
        rotateAnimator.setRepeatMode(ObjectAnimator.RESTART);
        rotateAnimator.setRepeatCount(ObjectAnimator.INFINITE);
        sweepAnimator = ObjectAnimator.ofFloat(this, sweepProperty, 300f);
        sweepAnimator.setInterpolator(ACCELERATE_DECELERATE_INTERPOLATOR);
        sweepAnimator.setDuration(SWEEP_DURATION);
        sweepAnimator.setRepeatMode(ObjectAnimator.RESTART);
        sweepAnimator.setRepeatCount(ObjectAnimator.INFINITE);
        // Each sweep restart flips the phase. With the two branches in draw, the arc grows during
        // one cycle and shrinks during the next.
        sweepAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationRepeat(Animator animation) {
                advanceSegment();
            }
        });
    }

    private void stopAnimation() {
        // Does nothing when already stopped. Otherwise it ends both animators and redraws once.
        if (!isRunning()) {
            return;
        }
        running = false;
        rotateAnimator.end();
        sweepAnimator.end();
        invalidate();
    }

    /**
     * Start animation of the loading indicator
     */
    public void startAnimation() {
        if (isRunning()) {
            return;
        }
        // No start while this view's own visibility is anything other than VISIBLE;
        // onVisibilityChanged starts it once the view is shown.
        if (getVisibility() != VISIBLE) {
            return;
        }
        running = true;
        rotateAnimator.start();
        sweepAnimator.start();
        invalidate();
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);

        if (showLogo && logoBitmap != null) {
            centerX = getMeasuredWidth() / 2;
            centerY = getMeasuredHeight() / 2;
            canvas.drawBitmap(logoBitmap, centerX - (logoBitmap.getWidth() / 2),
                    centerY - (logoBitmap.getHeight() / 2), arcPaint);
        }
        // Growing example: global 90, base 60, sweep 150 gives start 30 and sweep 180. Shrinking
        // example with the same values: start 30+150=180 and sweep 360-150-30=180, so the arc
        // keeps its leading end fixed while its tail catches up.
        arcStartAngle = (currentGlobalAngle - baseOffset);
        arcSweepAngle = currentSweepAngle;
        if (clockwise) {
            arcPaint.setColor(arcColor);
            arcSweepAngle += GAP_ANGLE;
        } else {
            arcStartAngle = arcStartAngle + arcSweepAngle;
            arcSweepAngle = 360 - arcSweepAngle - GAP_ANGLE;
        }
        // The radius comes from the width alone. Example: w=100 with a 7.5px border gives radius
        // 46.25, so the stroke's outer edge meets the left and right edges of the view.
        canvas.drawCircle(viewWidth / 2, viewHeight / 2, (viewWidth - borderWidth) / 2, ringPaint);
        canvas.drawArc(arcBounds, arcStartAngle, arcSweepAngle, false, arcPaint);
    }

    public float getCurrentGlobalAngle() {
        return currentGlobalAngle;
    }

    public float getCurrentSweepAngle() {
        return currentSweepAngle;
    }

    @Override
    protected void onAttachedToWindow() {
        // Starts before super, subject to startAnimation's visibility check.
        startAnimation();
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stopAnimation();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        final float halfBorder = borderWidth / 2f;
        // Example: w=100 with a 7.5px border gives left 4.25 and right 95.75, so the arc's stroke
        // sits on the same circle as the ring.
        arcBounds.left = halfBorder + 0.5f;
        arcBounds.right = w - halfBorder - 0.5f;
        arcBounds.top = halfBorder + 0.5f;
        arcBounds.bottom = h - halfBorder - 0.5f;
        viewWidth = w;
        viewHeight = h;
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // isShown also reflects ancestors, so hiding a parent stops the animation too.
        if (isShown()) {
            startAnimation();
        } else {
            stopAnimation();
        }

        // When this view itself changed, its own visibility decides, but it only starts while
        // shown. Start and stop are both idempotent, so a repeated call does nothing.
        if (changedView == this) {
            if (visibility == VISIBLE && isShown()) {
                startAnimation();
            } else {
                stopAnimation();
            }
        }
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        // Only forwards to super; window visibility does not start or stop the animators here.
        super.onWindowVisibilityChanged(visibility);
    }

    public void setCurrentGlobalAngle(float currentGlobalAngle) {
        // Called by rotateAnimator on every frame; invalidate schedules the redraw.
        this.currentGlobalAngle = currentGlobalAngle;
        invalidate();
    }

    public void setCurrentSweepAngle(float currentSweepAngle) {
        // Called by sweepAnimator on every frame; invalidate schedules the redraw.
        this.currentSweepAngle = currentSweepAngle;
        invalidate();
    }

    public void setName(String name) {
        this.name = name;
    }
}
