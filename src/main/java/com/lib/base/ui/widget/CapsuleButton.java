/*
 * A TextView with centered text that draws a capsule-shaped background and sets its text color
 * from a numbered style code. When no known code is set, it uses the XML color and border
 * attributes instead. The constructor reads those attributes, and onMeasure sets the corner radius
 * to half the measured height. Whenever that height changes, onMeasure calls setStyle again.
 * setStyle builds a state-list background through ViewUtils.StateDrawableBuilder and applies it
 * together with the text color, so a style set before the first nonzero measure is rebuilt once
 * the real radius is known. The nested AnimHelper runs scale animations on the button, which it
 * holds through a weak reference.
 */
package com.lib.base.ui.widget;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.animation.LinearInterpolator;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.core.content.ContextCompat;

import com.lib.base.R;
import com.lib.base.util.ViewUtils;

import java.lang.ref.WeakReference;

/**
 * 胶囊按钮支持多种样式
 */
@SuppressLint("AppCompatCustomView")
public class CapsuleButton extends TextView {
    /**
     * Half of the last measured height, set in onMeasure. It is 0 until the first nonzero measure,
     * so a style applied before then is built with a radius of 0 until onMeasure reapplies it.
     */
    private float cornerRadius;
    /**
     * These four colors are read only by the default branch of setStyle. The constructor defaults,
     * normalColor BLACK with pressedColor TRANSPARENT, are treated there as "no fill given".
     */
    @ColorInt
    private int normalColor, pressedColor, disableColor, borderColor;
    /**
     * Border width in pixels from XML. The constructor raises any value strictly between 0 and 1
     * to 1, so truncating it to int in setStyle never yields 0 for a border that was asked for.
     */
    private float borderWidth;
    /**
     * Current style code. The constructor sets it from XML (Integer.MIN_VALUE when the attribute
     * is absent) and setStyle overwrites it; reapplyStyle and setEnabled read it.
     */
    protected int capsuleStyle;
    /**
     * Created lazily by getAnimHelper and reused for the life of the button.
     */
    private AnimHelper animHelper;

    /**
     * Codes handled by the switch in setStyle. Any other value, including the Integer.MIN_VALUE
     * left by the constructor, falls to the attribute-driven default branch.
     */
    public static final int STYLE_BLUE_OUTLINE = 101;
    public static final int STYLE_BLUE_OUTLINE_2 = 102;
    public static final int STYLE_ORANGE_OUTLINE = 103;
    public static final int STYLE_RED = 104;
    public static final int STYLE_GREY_OUTLINE = 105;
    public static final int STYLE_TASK_DIALOG = 106;
    public static final int STYLE_TRY_DOWNLOAD = 107;
    public static final int STYLE_BANNER_BLUE = 108;
    public static final int STYLE_BANNER_ORANGE = 109;
    public static final int STYLE_TASK_GRADIENT = 110;
    public static final int STYLE_DIVIDER_OUTLINE = 111;
    public static final int STYLE_BLUE_GRADIENT_REVERSED = 112;
    public static final int STYLE_YELLOW_GRADIENT = 113;
    public static final int STYLE_BLUE_GRADIENT = 114;

    /**
     * Kept so setStyle and setEnabled can resolve color resources.
     */
    private Context context;

    public CapsuleButton(Context context) {
        this(context, null);
    }

    public CapsuleButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CapsuleButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.CapsuleButtonAttr);
        normalColor = typedArray.getColor(R.styleable.CapsuleButtonAttr_normalColor, Color.BLACK);
        pressedColor = typedArray.getColor(R.styleable.CapsuleButtonAttr_pressedColor, Color.TRANSPARENT);
        // disableColor falls back to normalColor, so without the attribute a disabled button keeps
        // its normal fill.
        disableColor = typedArray.getColor(R.styleable.CapsuleButtonAttr_disableColor, normalColor);
        borderColor = typedArray.getColor(R.styleable.CapsuleButtonAttr_borderColor, Color.TRANSPARENT);
        borderWidth = typedArray.getDimension(R.styleable.CapsuleButtonAttr_borderWidth3, 0);
        // Example: 0.4px becomes 1px, while 0 stays 0 and means no border at all.
        if (borderWidth > 0 && borderWidth < 1) {
            borderWidth = 1;
        }
        // When absent, the value stays Integer.MIN_VALUE, which is nonzero, so reapplyStyle still
        // calls setStyle and the default branch draws from the XML colors.
        capsuleStyle = typedArray.getColor(R.styleable.CapsuleButtonAttr_capsuleStyle, Integer.MIN_VALUE);
        typedArray.recycle();
        super.setGravity(Gravity.CENTER);
    }

    /**
     * Rebuilds the background with the current cornerRadius. Only a code of exactly 0 skips the
     * rebuild.
     */
    private void reapplyStyle() {
        if (capsuleStyle != 0) {
            setStyle(capsuleStyle);
        }
    }

    /**
     * Returns the same helper on every call, so a caller can later cancel the AnimatorSet that an
     * earlier call started.
     */
    public AnimHelper getAnimHelper() {
        if (animHelper == null) {
            animHelper = new AnimHelper(this);
        }
        return animHelper;
    }

    /**
     * 高度变化时按新的圆角半径重新应用样式
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int height = getMeasuredHeight();
        // Example: a measured height of 44px gives a radius of 22f, so both ends become full
        // half-circles. Repeated measure passes at the same height don't rebuild the drawable, and
        // because lastMeasuredHeight starts at 0, a first height of 0 triggers nothing.
        if (lastMeasuredHeight != height) {
            lastMeasuredHeight = height;
            cornerRadius = height / 2f;
            reapplyStyle();
        }
    }

    /**
     * Height seen by the previous onMeasure; 0 until the first nonzero measure.
     */
    int lastMeasuredHeight;

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // Only STYLE_BLUE_OUTLINE (101) updates its text color when the enabled state changes.
        // STYLE_BANNER_BLUE reads isEnabled only while setStyle runs, so a later setEnabled leaves
        // its text color as it was.
        if (capsuleStyle == 101) {
            int textColorId = enabled ? R.color.main_blue : R.color.gray80;
            super.setTextColor(ContextCompat.getColor(context, textColorId));
        }
    }

    /**
     * 注意 根据style 是否改变TextColor
     *
     * @param capsuleStyle 所定义的各种style
     */
    public void setStyle(int capsuleStyle) {
        this.capsuleStyle = capsuleStyle;
        // -1 means "keep the current text color". Likewise, a drawable left null means "keep the
        // current background".
        int textColorId = -1;
        // A new builder on each call, so no builder settings carry over from a previously applied
        // style.
        ViewUtils.StateDrawableBuilder builder = new ViewUtils.StateDrawableBuilder();
        // Resolved once here and reused in several of the stroke color arrays below.
        final int transparent = ContextCompat.getColor(context, android.R.color.transparent);
        StateListDrawable drawable = null;
        switch (capsuleStyle) {
            case STYLE_BLUE_OUTLINE: {
                // The text color follows the enabled state only as it is at the time of this call;
                // setEnabled then keeps it updated for this style.
                textColorId = super.isEnabled() ? R.color.color_new_blue : R.color.gray80;
                // This local shadows the borderColor field, so this branch uses the resource color
                // and ignores the XML border attribute.
                int borderColor = ContextCompat.getColor(context, R.color.color_blue_border);
                // StateDrawableBuilder.setStrokeColors reads this array by position and length.
                // This style passes six entries and STYLE_ORANGE_OUTLINE passes four, so change
                // the order only with that method in view.
                int[] colors = {
                        borderColor,
                        transparent,
                        borderColor,
                        ContextCompat.getColor(context, R.color.color_blue_pressed),
                        ContextCompat.getColor(context, R.color.main_divide_color),
                        transparent,
                };
                drawable = builder.setStrokeWidth(1).setCornerRadius(cornerRadius).setStrokeColors(colors).build();
                break;
            }
            case STYLE_BLUE_OUTLINE_2: {
                textColorId = android.R.color.white;
                int mainBlueColor = ContextCompat.getColor(context, R.color.color_new_blue);
                // Solid-fill style with white text: three colors go to setSolidColors, and no
                // stroke is set.
                drawable = builder.setCornerRadius(cornerRadius)
                        .setSolidColors(
                                mainBlueColor,
                                ContextCompat.getColor(context, R.color.btn_diagnostic_pressed),
                                ContextCompat.getColor(context, R.color.main_divide_color)).build();
                break;
            }
            case STYLE_ORANGE_OUTLINE: {
                textColorId = R.color.color_new_orange;
                int borderColor = ContextCompat.getColor(context, R.color.color_orange_border);
                int[] colors = {
                        borderColor,
                        transparent,
                        borderColor,
                        ContextCompat.getColor(context, R.color.color_orange_pressed)
                };

                drawable = builder.setStrokeWidth(1).setCornerRadius(cornerRadius).setStrokeColors(colors).build();
                break;
            }
            case STYLE_RED: {
                textColorId = android.R.color.white;
                drawable = builder.setCornerRadius(cornerRadius)
                        .setSolidColors(
                                ContextCompat.getColor(context, R.color.ranking_down_color),
                                ContextCompat.getColor(context, R.color.recover_pressed),
                                ContextCompat.getColor(context, R.color.main_divide_color)
                        ).build();
                break;
            }
            case STYLE_GREY_OUTLINE: {
                textColorId = R.color.color_text1;
                int[] colors = {
                        ContextCompat.getColor(this.context, R.color.color_eeeeee),
                        ContextCompat.getColor(this.context, R.color.color_eeeeee),
                        ContextCompat.getColor(this.context, R.color.pressed_ripple),
                        ContextCompat.getColor(this.context, R.color.color_eeeeee)
                };
                drawable = builder.setStrokeWidth(1).setCornerRadius(cornerRadius).setStrokeColors(colors).build();
                break;
            }
            case STYLE_TASK_DIALOG: {
                textColorId = android.R.color.white;
                drawable = builder.setCornerRadius(cornerRadius)
                        .setSolidColors(
                                ContextCompat.getColor(context, R.color.color_taskdialog_btn),
                                ContextCompat.getColor(context, R.color.color_taskdialog_btn_pre),
                                ContextCompat.getColor(context, R.color.main_divide_color)
                        ).build();
                break;
            }
            case STYLE_TRY_DOWNLOAD: {
                textColorId = android.R.color.white;
                // Only two solid colors are passed here, unlike the three-color solid styles.
                drawable = builder.setCornerRadius(cornerRadius)
                        .setSolidColors(ContextCompat.getColor(context, R.color.color_taskdialog_btn),
                                ContextCompat.getColor(context, R.color.color_try_download_pressed))
                        .build();
                break;
            }
            case STYLE_BANNER_BLUE: {
                textColorId = super.isEnabled() ? R.color.color_new_blue : R.color.gray80;
                drawable = builder.setCornerRadius(cornerRadius)
                        .setSolidColors(ContextCompat.getColor(context, R.color.white),
                                ContextCompat.getColor(context, R.color.color_banner_blue_pressed),
                                ContextCompat.getColor(context, R.color.white))
                        .build();
                break;
            }
            case STYLE_BANNER_ORANGE: {
                textColorId = R.color.color_new_orange;
                drawable = builder.setCornerRadius(cornerRadius)
                        .setSolidColors(ContextCompat.getColor(context, R.color.white),
                                ContextCompat.getColor(context, R.color.color_banner_orange_pressed),
                                ContextCompat.getColor(context, R.color.white))
                        .build();
                break;
            }
            case STYLE_TASK_GRADIENT: {
                textColorId = R.color.white;
                int[] colors = {
                        ContextCompat.getColor(context, R.color.color_task_btn_bg_normal_start),
                        ContextCompat.getColor(context, R.color.color_task_btn_bg_normal_end),
                        ContextCompat.getColor(context, R.color.color_task_btn_bg_press_start),
                        ContextCompat.getColor(context, R.color.color_task_btn_bg_press_end),
                        ContextCompat.getColor(context, R.color.main_divide_color),
                };
                // The gradient styles each pass five colors to setGradientColors; this one uses
                // distinct start and end colors for the normal and pressed pairs.
                drawable = builder.setCornerRadius(cornerRadius).setGradientColors(colors).build();
                break;
            }
            case STYLE_DIVIDER_OUTLINE: {
                textColorId = R.color.color_text5;
                int[] colors = {
                        ContextCompat.getColor(context, R.color.main_divide_color),
                        transparent,
                        ContextCompat.getColor(context, R.color.main_divide_color),
                        ContextCompat.getColor(context, R.color.pressed_ripple),
                        ContextCompat.getColor(context, R.color.main_divide_color),
                        transparent,
                };
                drawable = builder.setStrokeWidth(1).setCornerRadius(cornerRadius).setStrokeColors(colors).build();
                break;
            }
            case STYLE_BLUE_GRADIENT_REVERSED: {
                textColorId = R.color.white;
                // Uses the same resources as STYLE_BLUE_GRADIENT, but with start and end swapped
                // in each pair. Both pairs repeat the normal colors.
                int[] colors = {
                        ContextCompat.getColor(context, R.color.color_blue_btn_bg_normal_start),
                        ContextCompat.getColor(context, R.color.color_blue_btn_bg_normal_end),
                        ContextCompat.getColor(context, R.color.color_blue_btn_bg_normal_start),
                        ContextCompat.getColor(context, R.color.color_blue_btn_bg_normal_end),
                        ContextCompat.getColor(context, R.color.main_divide_color),
                };
                drawable = builder.setCornerRadius(cornerRadius).setGradientColors(colors).build();
                break;
            }
            case STYLE_BLUE_GRADIENT: {
                textColorId = R.color.white;
                int[] colors = {
                        ContextCompat.getColor(context, R.color.color_blue_btn_bg_normal_end),
                        ContextCompat.getColor(context, R.color.color_blue_btn_bg_normal_start),
                        ContextCompat.getColor(context, R.color.color_blue_btn_bg_normal_end),
                        ContextCompat.getColor(context, R.color.color_blue_btn_bg_normal_start),
                        ContextCompat.getColor(context, R.color.main_divide_color),
                };
                drawable = builder.setCornerRadius(cornerRadius).setGradientColors(colors).build();
                break;
            }
            case STYLE_YELLOW_GRADIENT: {
                textColorId = R.color.color_red_d33a29;
                int[] colors = {
                        ContextCompat.getColor(context, R.color.color_yellow_btn_bg_normal_start),
                        ContextCompat.getColor(context, R.color.color_yellow_btn_bg_normal_end),
                        ContextCompat.getColor(context, R.color.color_yellow_btn_bg_normal_start),
                        ContextCompat.getColor(context, R.color.color_yellow_btn_bg_normal_end),
                        ContextCompat.getColor(context, R.color.main_divide_color),
                };
                drawable = builder.setCornerRadius(cornerRadius).setGradientColors(colors).build();
                break;
            }
            default: {
                // Black normal with transparent pressed are the constructor defaults, taken to
                // mean no fill was set in XML. In that case only a border is drawn, and only when
                // both a border color and a width were given; otherwise drawable stays null.
                // Example: a borderWidth of 2.6px becomes a 2px stroke after truncation.
                if (normalColor == Color.BLACK && pressedColor == Color.TRANSPARENT) {
                    if (borderColor != Color.TRANSPARENT && borderWidth != 0) {
                        drawable = builder.setCornerRadius(cornerRadius)
                                .setStrokeWidthPx(Float.valueOf(borderWidth).intValue())
                                .setStrokeColors(borderColor, transparent).build();
                    }
                } else {
                    // If any fill color was given, a solid state fill is built. disableColor
                    // equals normalColor unless it was set separately.
                    drawable = builder.setCornerRadius(cornerRadius)
                            .setSolidColors(normalColor, pressedColor, disableColor).build();
                }
                break;
            }
        }
        // With no drawable, the background the view already had stays in place.
        if (drawable != null) {
            ViewUtils.setViewBackground(this, drawable);
        }
        // Only styles that set textColorId change the text color. The default branch never sets
        // it, so a text color from XML survives there.
        if (textColorId != -1) {
            super.setTextColor(ContextCompat.getColor(context, textColorId));
        }
    }


    /**
     * Runs X/Y scale animations on one CapsuleButton. It holds the button through a WeakReference
     * so the helper alone doesn't keep the view alive, and the methods that touch the view check
     * the reference first.
     */
    public static class AnimHelper {
        private WeakReference<CapsuleButton> buttonRef;
        /**
         * The most recently started set. It is replaced by each playAnimation and kept after
         * cancel, so isAnimating can still query it.
         */
        private AnimatorSet animatorSet;

        public AnimHelper(CapsuleButton capsuleButton) {
            buttonRef = new WeakReference<CapsuleButton>(capsuleButton);
        }


        /**
         * Does nothing if no animation was ever played. Otherwise it cancels the set and snaps the
         * scale back to 1, because cancel leaves the view at whatever scale the last frame
         * reached.
         */
        public void cancelAndReset() {
            if (animatorSet != null) {
                animatorSet.cancel();
                if (buttonRef != null && buttonRef.get() != null) {
                    CapsuleButton capsuleButton = buttonRef.get();
                    capsuleButton.setScaleX(1.0f);
                    capsuleButton.setScaleY(1.0f);
                }
            }
        }

        /**
         * Returns false until playAnimation has created a set.
         */
        public boolean isAnimating() {
            if (animatorSet != null) {
                return animatorSet.isRunning();
            }
            return false;
        }

        public void startPulse() {
            // Example: 600ms per cycle, scaling 1 → 0.95 → 1 on both axes and repeating without
            // end until cancelAndReset is called.
            playAnimation(new AnimConfig(600, ValueAnimator.INFINITE, new float[]{1f, 0.95f, 1f},
                    new float[]{1f, 0.95f, 1f}));
        }

        /**
         * 播放动画,X/Y 缩放同时播放
         * 注意调用了这个方法之后需要在任意位置调用{@link #cancelAndReset()}来还原到原始状态
         *
         * @param config 动画描述
         */
        public void playAnimation(AnimConfig config) {
            if (config == null) {
                return;
            }
            if (buttonRef == null || buttonRef.get() == null) {
                return;
            }
            try {
                CapsuleButton capsuleButton = buttonRef.get();
                // Cancels any previous set first, so two sets never drive the same scale
                // properties at once.
                this.cancelAndReset();

                animatorSet = new AnimatorSet();
                ObjectAnimator scaleX = ObjectAnimator.ofFloat(capsuleButton, "scaleX", config.scaleXValues);
                ObjectAnimator scaleY = ObjectAnimator.ofFloat(capsuleButton, "scaleY", config.scaleYValues);
                // The repeat count goes on each child animator because AnimatorSet has no repeat
                // count of its own. The set's duration and interpolator apply to both children.
                scaleX.setRepeatCount(config.repeatCount);
                scaleY.setRepeatCount(config.repeatCount);
                animatorSet.setInterpolator(new LinearInterpolator());
                animatorSet.setDuration(config.duration);
                animatorSet.playTogether(scaleX, scaleY);
                animatorSet.start();
            } catch (Exception e) {
            }

        }

        /**
         * A plain holder that stores the arrays as given, without copying them, so changing them
         * later affects any playAnimation call made after the change.
         */
        public static class AnimConfig {
            public long duration;
            public int repeatCount;
            public float[] scaleXValues;
            public float[] scaleYValues;

            public AnimConfig(long duration, int repeatCount, float[] scaleXValues, float[] scaleYValues) {
                this.duration = duration;
                this.repeatCount = repeatCount;
                this.scaleXValues = scaleXValues;
                this.scaleYValues = scaleYValues;
            }
        }
    }


}
