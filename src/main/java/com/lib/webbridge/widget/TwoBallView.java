/*
 * Draws two filled circles whose sizes and horizontal positions either track a pull fraction or
 * loop around each other. setProgress places the balls from a 0–1 fraction, but only while
 * animatorSet is not running. Once started, four repeating animators drive both radii and both
 * positions through one AnimatorSet. Both paths share centerX and centerY, which are refreshed on
 * measure and on size change. onDraw reads the Ball holders and paints the smaller ball first.
 */
package com.lib.webbridge.widget;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.lib.base.util.ScreenUtils;

/**
 * 双球拉动效果
 */
public class TwoBallView extends View {
    /**
     * Length in ms of one full loop of all four animators.
     */
    private static final int DEFAULT_DURATION = 1200;
    // 默认半径为10dp的一半
    private static final float BASE_RADIUS = ScreenUtils.dpFloat2px(10.0f) / 2.0f;
    /**
     * Largest horizontal distance of each ball from the centre.
     */
    private static final float MOVE_OFFSET = ScreenUtils.dpFloat2px(10.0f);
    private static final int BALL_COLOR_A = Color.parseColor("#3088ff");
    private static final int BALL_COLOR_B = Color.parseColor("#3088ff");

    private float baseRadius = BASE_RADIUS;
    private float moveOffset = MOVE_OFFSET;
    private long duration = DEFAULT_DURATION;
    // X中心位置
    private float centerX;
    // y中心位置
    private float centerY;

    private Paint paint;

    private Ball rightBall;
    private Ball leftBall;
    /**
     * Holds all four looping animators. Its running state also blocks setProgress.
     */
    private AnimatorSet animatorSet;

    public TwoBallView(Context context) {
        this(context, null);
    }

    public TwoBallView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TwoBallView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initView(context);
    }

    /**
     * 初始化
     */
    private void initView(Context context) {
        // The balls must exist before createAnimators, because the radius animators target these
        // instances.
        leftBall = new Ball();
        rightBall = new Ball();
        leftBall.setColor(BALL_COLOR_A);
        rightBall.setColor(BALL_COLOR_B);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        createAnimators();
    }

    /**
     * 创造Animators
     */
    private void createAnimators() {
        // 第一个球的动画
        // 半径动画 （先变大--）
        float enlargeRadius = baseRadius * 1.2f;
        float shrinkRadius = baseRadius * 0.7f;
        // ObjectAnimator reaches Ball.setRadius by reflection through the property name "radius".
        // Over one 1200 ms linear loop, each 300 ms quarter moves between keys: grow to 1.2×,
        // return, shrink to 0.7×, return.
        ValueAnimator leftRadiusAnimator = ObjectAnimator.ofFloat(leftBall, "radius", baseRadius,
                enlargeRadius, baseRadius, shrinkRadius, baseRadius);
        leftRadiusAnimator.setRepeatCount(ValueAnimator.INFINITE);

        // 位移动画位移偏移量  -1 0 1 0 -1
        ValueAnimator leftTranslateAnimator = ValueAnimator.ofFloat(-1.0f, 0.0f, 1.0f, 0.0f, -1.0f);
        leftTranslateAnimator.setRepeatCount(ValueAnimator.INFINITE);
        leftTranslateAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                float value = (float) valueAnimator.getAnimatedValue();
                float offsetX = centerX + moveOffset * value;
                leftBall.setX(offsetX);
                // Only this listener invalidates. One redraw per frame still shows all four
                // animators' updates, because Android runs animation callbacks before drawing the
                // frame.
                invalidate();
            }
        });

        // 第2个球的动画
        // 半径动画 （先缩小--）
        ValueAnimator rightRadiusAnimator = ObjectAnimator.ofFloat(rightBall, "radius", baseRadius,
                shrinkRadius, baseRadius, enlargeRadius, baseRadius);
        rightRadiusAnimator.setRepeatCount(ValueAnimator.INFINITE);

        // 位移动画位移偏移量 1 0 -1 0 1
        ValueAnimator rightTranslateAnimator = ValueAnimator.ofFloat(1.0f, 0.0f, -1.0f, 0.0f, 1.0f);
        rightTranslateAnimator.setRepeatCount(ValueAnimator.INFINITE);
        rightTranslateAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                float value = (float) valueAnimator.getAnimatedValue();
                float offsetX = centerX + moveOffset * value;
                rightBall.setX(offsetX);
            }
        });

        animatorSet = new AnimatorSet();
        // Duration and interpolator set on the AnimatorSet override those of every child. Because
        // the children repeat forever, the set keeps running until end() is called.
        animatorSet.playTogether(leftRadiusAnimator, leftTranslateAnimator, rightRadiusAnimator,
                rightTranslateAnimator);
        animatorSet.setDuration(duration);
        animatorSet.setInterpolator(new LinearInterpolator());
    }

    /**
     * 停止动画
     */
    public void stopAnimation() {
        if (animatorSet != null) {
            animatorSet.end();
        }
    }

    /**
     * 设置当前移动到的位置百分比值
     *
     * @param progress 下拉百分比，范围0~1
     */
    public void setProgress(float progress) {
        // Out-of-range input is ignored rather than clamped, so an over-pull such as 1.3 keeps the
        // last drawn pose.
        if (progress > 1f || progress < 0f) {
            return;
        }
        // 动画进行中 不设置
        if (animatorSet.isRunning()) {
            return;
        }
        // This maps 0..1 onto −1..1. Example: 0.75 becomes 0.5, placing left at centre − 0.5 ×
        // offset with radius 0.6 × base, and right at centre + 0.5 × offset with radius 0.75 ×
        // base.
        progress = (progress - 0.5f) * 2;
        /**
         * 从中间移动到两边
         */
        leftBall.setX(centerX - moveOffset * progress);
        rightBall.setX(centerX + moveOffset * progress);
        /**
         * 设置半径
         */
        leftBall.setRadius(baseRadius * (0.2f + 0.8f * progress));
        rightBall.setRadius(baseRadius * (0.5f + 0.5f * progress));
        // This is reached only for an input of exactly 1, and it resets both balls to the base
        // size.
        if (progress >= 1f) {
            /**
             * 完全放开 恢复半径
             */
            leftBall.setRadius(baseRadius);
            rightBall.setRadius(baseRadius);
        }
        invalidate();
    }

    public void startAnimation() {
        // A hidden view never starts the loop, so callers must make it visible first.
        if (getVisibility() != VISIBLE) {
            return;
        }
        if (animatorSet.isRunning()) {
            return;
        }

        if (animatorSet != null) {
            animatorSet.start();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // When the radii are equal, the else branch runs and the right ball is drawn on top.
        if (leftBall.getRadius() > rightBall.getRadius()) {
            // 右边小
            paint.setColor(rightBall.getColor());
            // 先绘制较小的球，较大的球盖在上面
            canvas.drawCircle(rightBall.getX(), centerY, rightBall.getRadius(), paint);
            paint.setColor(leftBall.getColor());
            canvas.drawCircle(leftBall.getX(), centerY, leftBall.getRadius(), paint);
        } else {
            // 左边小
            paint.setColor(leftBall.getColor());
            // 先绘制较小的球，较大的球盖在上面
            canvas.drawCircle(leftBall.getX(), centerY, leftBall.getRadius(), paint);
            paint.setColor(rightBall.getColor());
            canvas.drawCircle(rightBall.getX(), centerY, rightBall.getRadius(), paint);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // During measure, getWidth still reports the previous layout's size, which is 0 the first
        // time. onSizeChanged then supplies the final centre.
        centerX = getWidth() / 2f;
        centerY = getHeight() / 2f;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        centerX = w / 2f;
        centerY = h / 2f;
    }

    /**
     * Holds one ball's absolute x, radius and colour. The public setRadius is what the radius
     * ObjectAnimators call.
     */
    public class Ball {
        private float x;
        private float radius;
        private int color;

        public float getX() {
            return x;
        }

        public int getColor() {
            return color;
        }

        public float getRadius() {
            return radius;
        }

        public void setX(float x) {
            this.x = x;
        }

        public void setRadius(float radius) {
            this.radius = radius;
        }

        public void setColor(int color) {
            this.color = color;
        }
    }

    /**
     * 设置球的颜色
     *
     * @param color 颜色值
     */
    public void setBallColor(int color) {
        // The view does not invalidate here, so the new colour appears on the next redraw.
        leftBall.setColor(color);
        rightBall.setColor(color);
    }

    /**
     * 设置动画时长
     *
     * @param duration 时长（毫秒）
     */
    public void setDuration(long duration) {
        // The duration is stored and pushed to the set, which applies it to all four looping
        // animators.
        this.duration = duration;
        if (animatorSet != null) {
            animatorSet.setDuration(duration);
        }
    }

}
