/*
 * Groups several view helpers. The scroll-to-top helpers for RecyclerView, AbsListView and
 * ScrollView start a smooth scroll and then schedule a check 100 ms later on a new Handler. The
 * drawable factories create rounded GradientDrawable backgrounds in solid, stroked and gradient
 * styles and combine them into StateListDrawables with pressed, disabled and normal entries. A
 * per-view double-click guard keeps the last click time in a view tag, and colours are looked up
 * through the application context. StateDrawableBuilder collects a radius, a stroke width and
 * colour arrays, and in build picks one style in the order solid, stroke, gradient.
 */
package com.lib.base.util;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ScrollView;

import androidx.annotation.ColorInt;
import androidx.annotation.ColorRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lib.base.R;

/**
 * View相关工具类
 */
public class ViewUtils {

    private static final String TAG = "ViewUtils";
    private static long lastClickTime;

    /**
     * 滚动RecyclerView至首部
     *
     * @param recyclerView RecyclerView
     */
    public static void scrollRecyclerViewToTop(final RecyclerView recyclerView) {
        if (recyclerView == null) {
            return;
        }
        // If the first visible item is still past 0 when the delayed check runs 100 ms later, the
        // list jumps straight to position 0.
        recyclerView.smoothScrollToPosition(0);
        // new Handler() binds to the calling thread's Looper, so these scroll helpers must be
        // called on a thread that has one, normally the main thread.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                // Only LinearLayoutManager and its subclasses get the delayed jump; other layout
                // managers keep just the smooth scroll.
                if (layoutManager instanceof LinearLayoutManager) {
                    if (((LinearLayoutManager) layoutManager).findFirstVisibleItemPosition() > 0) {
                        recyclerView.scrollToPosition(0);
                    }
                }
            }
        }, 100);
    }

    /**
     * 根据colorId获取color
     *
     * @param colorResId id of color resource
     * @return color value
     */
    @ColorInt
    public static int getColor(@ColorRes int colorResId) {
        return ContextCompat.getColor(AppConfig.getApplication(), colorResId);
    }

    /**
     * 根据指定的corner radius以及颜色创建一个矩形drawable
     *
     * @param cornerRadius 圆角半径
     * @param color        颜色
     * @return Drawable
     */
    public static Drawable createSolidDrawable(@Nullable float[] cornerRadius, @ColorInt int color) {
        GradientDrawable solidDrawable = new GradientDrawable();
        solidDrawable.setShape(GradientDrawable.RECTANGLE);
        if (cornerRadius != null) {
            // setCornerRadii takes 8 values, two per corner in the order top-left, top-right,
            // bottom-right, bottom-left; null leaves square corners.
            solidDrawable.setCornerRadii(cornerRadius);
        }
        solidDrawable.setColor(color);
        return solidDrawable;
    }

    /**
     * @param cornerRadius 圆角半径
     * @param colorStart   起始颜色
     * @param colorEnd     终止颜色
     */
    public static Drawable createGradientDrawable(@Nullable float[] cornerRadius,
                                                  @ColorInt int colorStart, @ColorInt int colorEnd) {
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setShape(GradientDrawable.RECTANGLE);
        if (cornerRadius != null) {
            gradientDrawable.setCornerRadii(cornerRadius);
        }
        gradientDrawable.setGradientType(GradientDrawable.LINEAR_GRADIENT);
        // BL_TR runs the gradient from colorStart at the bottom-left to colorEnd at the top-right.
        gradientDrawable.setOrientation(GradientDrawable.Orientation.BL_TR);
        gradientDrawable.setColors(new int[]{colorStart, colorEnd});
        return gradientDrawable;
    }

    /**
     * 创建button background
     * 创建包含border的drawable
     *
     * @param cornerRadius cornerRadius
     * @param strokeWidth  strokeWidth
     * @param strokeColor  strokeColor
     * @param solidColor   solidColor
     */
    public static Drawable createStrokeDrawable(@Nullable float[] cornerRadius, int strokeWidth,
                                                @ColorInt int strokeColor, @ColorInt int solidColor) {
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setShape(GradientDrawable.RECTANGLE);
        if (cornerRadius != null) {
            gradientDrawable.setCornerRadii(cornerRadius);
        }
        // The stroke width is in pixels; callers convert from dp first.
        gradientDrawable.setStroke(strokeWidth, strokeColor);
        gradientDrawable.setColor(solidColor);
        return gradientDrawable;
    }

    /**
     * 创建空心按钮Background
     * 按钮背景，带边框：normal，pressed，disable
     *
     * @return bg
     */
    public static Drawable createOutlinedButtonDrawable() {
        // A 20 dp radius on all eight values gives fully rounded ends on buttons up to 40 dp tall.
        float radius = ScreenUtils.dp2px(AppConfig.getApplication(), 20);
        int strokeWidth = ScreenUtils.dp2px(AppConfig.getApplication(), 1);
        float[] roundCorner = {radius, radius, radius, radius,
                radius, radius, radius, radius};
        Drawable norBg = createStrokeDrawable(roundCorner, strokeWidth,
                ViewUtils.getColor(R.color.main_blue), ViewUtils.getColor(android.R.color.transparent));
        Drawable preBg = createStrokeDrawable(roundCorner, strokeWidth,
                ViewUtils.getColor(R.color.main_blue),
                ViewUtils.getColor(R.color.color_btn_with_border_pressed));
        Drawable disableBg = createStrokeDrawable(roundCorner, strokeWidth,
                ViewUtils.getColor(R.color.grey_stroke),
                ViewUtils.getColor(android.R.color.transparent));

        StateListDrawable stateListDrawable = new StateListDrawable();
        // StateListDrawable uses the first entry whose state set matches. Pressed is therefore
        // checked before disabled, and the empty set must come last as the catch-all for the
        // normal state.
        stateListDrawable.addState(new int[]{android.R.attr.state_pressed}, preBg);
        // A negative attribute id matches when that state is absent, i.e. when the view is
        // disabled.
        stateListDrawable.addState(new int[]{-android.R.attr.state_enabled}, disableBg);
        stateListDrawable.addState(new int[]{}, norBg);
        return stateListDrawable;
    }

    /**
     * 创建实体Background
     *
     * @return bg
     */
    public static Drawable createFilledButtonDrawable() {
        float radius = ScreenUtils.dp2px(AppConfig.getApplication(), 20);
        float[] roundCorner = {radius, radius, radius, radius,
                radius, radius, radius, radius};
        Drawable norBg = createSolidDrawable(roundCorner, ViewUtils.getColor(R.color.main_blue));
        Drawable preBg = createSolidDrawable(roundCorner,
                ViewUtils.getColor(R.color.btn_diagnostic_pressed));
        Drawable disableBg = createSolidDrawable(roundCorner, ViewUtils.getColor(R.color.grey_stroke));

        StateListDrawable stateListDrawable = new StateListDrawable();
        stateListDrawable.addState(new int[]{android.R.attr.state_pressed}, preBg);
        stateListDrawable.addState(new int[]{-android.R.attr.state_enabled}, disableBg);
        stateListDrawable.addState(new int[]{}, norBg);
        return stateListDrawable;
    }

    /**
     * 判断View是否是快速点击
     *
     * @param view 点击的view
     * @return <code>true</code> 快速点击 <code>false</code> 非快速点击
     */
    public static boolean isFastDoubleClick(@NonNull View view) {
        if (view == null) {
            return false;
        }
        // The time is stored as a tag keyed by a resource id, so each view keeps its own timer
        // independent of other views.
        final int last_click_time = R.id.last_click_time;
        Object tag = view.getTag(last_click_time);
        long time = System.currentTimeMillis();
        if (tag instanceof Long) {
            long timeD = time - (long) tag;
            // A click within 500 ms returns true and leaves the stored time as it was, so the
            // window counts from the last accepted click. For example, clicks at 0, 300 and 600 ms
            // give accept, reject, accept. A difference of 0 or less counts as not fast.
            if (0L < timeD && timeD < 500L) {
                return true;
            }
        }
        view.setTag(last_click_time, time);
        return false;
    }

    /**
     * Background 设置
     *
     * @param view 目标view
     * @param bg   背景
     */
    public static void setViewBackground(@NonNull View view, Drawable bg) {
        view.setBackground(bg);
    }

    /**
     * 滚动AbsListView至首部
     *
     * @param absListView AbsListView
     */
    public static void scrollListViewToTop(final AbsListView absListView) {
        if (absListView == null) {
            return;
        }
        // Same pattern as the RecyclerView helper: start a smooth scroll, then 100 ms later call
        // setSelection(0), which jumps without animation, if the list has not reached the top.
        absListView.smoothScrollToPosition(0);

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (absListView.getFirstVisiblePosition() > 0) {
                    absListView.setSelection(0);
                }
            }
        }, 100);
    }

    public static void scrollScrollViewToTop(final ScrollView scrollView) {
        if (scrollView == null) {
            return;
        }
        // The scroll target is 0, the top of the content.
        scrollView.smoothScrollTo(0, 0);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (scrollView.getScrollX() > scrollView.getTop()) {
                    scrollView.scrollTo(0, scrollView.getTop());
                }
            }
        }, 100);
    }

    /**
     * 构建包含normal、pressed、disable状态背景的StateListDrawable
     */
    public static class StateDrawableBuilder {
        /**
         * NO_VALUE marks the stroke width as unset; build skips the stroke style while it stays
         * unset.
         */
        private static final int NO_VALUE = -1;
        private static final float DEFAULT_STROKE_WIDTH = 0f;
        /**
         * The radius starts at 0 and build returns null while it is 0, so a non-zero
         * setCornerRadius call is required before build.
         */
        private float cornerRadius = DEFAULT_STROKE_WIDTH;
        private int strokeWidth = NO_VALUE;
        /**
         * Read by build as (stroke, fill) pairs for normal, pressed and disabled, so 2, 4 or 6
         * values are used.
         */
        private int[] strokeColors;
        private int[] solidColors;
        /**
         * Read as start/end for normal, then start/end for pressed, with an optional fifth value
         * used as a solid disabled colour.
         */
        private int[] gradientColors;

        public StateListDrawable build() {
            if (cornerRadius == DEFAULT_STROKE_WIDTH) {
                return null;
            }
            float[] roundRadius = {cornerRadius, cornerRadius, cornerRadius, cornerRadius,
                    cornerRadius, cornerRadius, cornerRadius, cornerRadius};

            Drawable norBg = null;
            Drawable pressedBg = null;
            Drawable disableBg = null;
            // Solid colours take precedence: once set, stroke and gradient settings are ignored.
            // With two values only the normal and pressed entries are created.
            if (solidColors != null) {
                norBg = ViewUtils.createSolidDrawable(roundRadius, solidColors[0]);
                if (solidColors.length > 1) {
                    pressedBg = ViewUtils.createSolidDrawable(roundRadius, solidColors[1]);
                }
                if (solidColors.length > 2) {
                    disableBg = ViewUtils.createSolidDrawable(roundRadius, solidColors[2]);
                }

            } else if (strokeColors != null && strokeWidth != NO_VALUE) {
                norBg = ViewUtils.createStrokeDrawable(roundRadius, strokeWidth,
                        strokeColors[0], strokeColors[1]);
                if (strokeColors.length > 3) {
                    pressedBg = ViewUtils.createStrokeDrawable(roundRadius, strokeWidth,
                            strokeColors[2], strokeColors[3]);
                }
                if (strokeColors.length > 5) {
                    disableBg = ViewUtils.createStrokeDrawable(roundRadius, strokeWidth,
                            strokeColors[4], strokeColors[5]);
                }
            } else if (gradientColors != null && gradientColors.length >= 4) {
                norBg = ViewUtils.createGradientDrawable(roundRadius, gradientColors[0],
                        gradientColors[1]);
                pressedBg = ViewUtils.createGradientDrawable(roundRadius, gradientColors[2],
                        gradientColors[3]);
                if (gradientColors.length >= 5) {
                    disableBg = ViewUtils.createSolidDrawable(roundRadius, gradientColors[4]);
                }
            }
            // Reached with all three null when no style has usable input, e.g. only a radius was
            // set.
            if (norBg == null && pressedBg == null && disableBg == null) {
                return null;
            }

            StateListDrawable stateListDrawable = new StateListDrawable();
            if (pressedBg != null) {
                stateListDrawable.addState(new int[]{android.R.attr.state_pressed}, pressedBg);
            }
            if (disableBg != null) {
                stateListDrawable.addState(new int[]{-android.R.attr.state_enabled}, disableBg);
            }
            if (norBg != null) {
                stateListDrawable.addState(new int[]{}, norBg);
            }
            return stateListDrawable;
        }

        public StateDrawableBuilder setStrokeColors(@ColorInt int... strokeColors) {
            // Empty or odd-length arrays are ignored and the previous value is kept, since build
            // reads stroke colours in pairs.
            if (strokeColors != null && strokeColors.length > 0 && strokeColors.length % 2 == 0) {
                this.strokeColors = strokeColors;
            }
            return this;
        }

        public StateDrawableBuilder setGradientColors(@ColorInt int... gradientColors) {
            // Arrays shorter than 4 are ignored, because build needs at least normal and pressed
            // start/end colours.
            if (gradientColors != null && gradientColors.length >= 4) {
                this.gradientColors = gradientColors;
            }
            return this;
        }

        public StateDrawableBuilder setCornerRadius(float radius) {
            this.cornerRadius = radius;
            return this;
        }

        /**
         * 设置stroke宽度
         *
         * @param widthDp stroke宽度 dp
         * @return self
         */
        public StateDrawableBuilder setStrokeWidth(int widthDp) {
            // dp is converted to pixels at set time through the application context;
            // setStrokeWidthPx takes pixels directly, and whichever is called last wins.
            this.strokeWidth = ScreenUtils.dp2px(AppConfig.getApplication(), widthDp);
            return this;
        }

        public StateDrawableBuilder setSolidColors(@ColorInt int... solidColors) {
            // An empty array is ignored and the previous colours are kept, because build always
            // reads index 0.
            if (solidColors != null && solidColors.length > 0) {
                this.solidColors = solidColors;
            }
            return this;
        }

        /**
         * 设置stroke宽度
         *
         * @param widthPx stroke宽度 px
         * @return self
         */
        public StateDrawableBuilder setStrokeWidthPx(int widthPx) {
            this.strokeWidth = widthPx;
            return this;
        }
    }

    /** Removes every child of the group; nothing for null. */
    public static void removeAllViews(ViewGroup group) {
        if (group != null) {
            group.removeAllViews();
        }
    }
}
