package com.lib.base.ui;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.view.ViewCompat;

/**
 * a drawable with shadow
 */
public class ShadowDrawable extends Drawable {

    /**
     * draw shape as rectangle
     */
    public static final int SHAPE_RECTANGLE = 1;

    /**
     * draw shape as oval
     */
    public static final int SHAPE_OVAL = 2;

    /**
     * builder for drawable with shadow
     */
    public static class ShadowBuilder {

        /**
         * default color array, just transparent color
         */
        private int[] colors = new int[]{Color.TRANSPARENT};

        /**
         * default shadow color
         */
        private int shadowColor = Color.parseColor("#4d000000");

        /**
         * shadow radius
         */
        private int shadowRadius = 18;

        /**
         * shadow x offset
         */
        private int shadowDx = 0;

        /**
         * shadow y offset
         */
        private int shadowDy = 0;

        /**
         * draw shape
         */
        private int shape = ShadowDrawable.SHAPE_RECTANGLE;

        /**
         * radius
         */
        private int radius = 12;

        /**
         * set radius
         *
         * @param radius radius
         * @return builder
         */
        public ShadowBuilder setRadius(int radius) {
            this.radius = radius;
            return this;
        }

        /**
         * build the ShadowDrawable
         *
         * @return ShadowDrawable instance
         */
        public ShadowDrawable build() {
            return new ShadowDrawable(shape, colors, radius,
                    shadowColor, shadowRadius, shadowDx, shadowDy);
        }

        /**
         * set background color
         *
         * @param color background color, stored as the first entry of the color array
         * @return builder
         */
        public ShadowBuilder setColor(int color) {
            // Writes into the builder's current array; after setColors this changes the caller's
            // array, since setColors keeps the reference it is given.
            this.colors[0] = color;
            return this;
        }

        /**
         * set background color list
         *
         * @param colors background color list
         * @return builder
         */
        public ShadowBuilder setColors(int[] colors) {
            this.colors = colors;
            return this;
        }

        /**
         * set shadow x offset
         *
         * @param shadowDx shadow x offset
         * @return builder
         */
        public ShadowBuilder setShadowDx(int shadowDx) {
            this.shadowDx = shadowDx;
            return this;
        }

        /**
         * set shadow color
         *
         * @param shadowColor shadow color
         * @return builder
         */
        public ShadowBuilder setShadowColor(int shadowColor) {
            this.shadowColor = shadowColor;
            return this;
        }

        /**
         * set shadow y offset
         *
         * @param shadowDy shadow y offset
         * @return builder
         */
        public ShadowBuilder setShadowDy(int shadowDy) {
            this.shadowDy = shadowDy;
            return this;
        }

        /**
         * set shadow radius
         *
         * @param shadowRadius shadow radius
         * @return builder
         */
        public ShadowBuilder setShadowRadius(int shadowRadius) {
            this.shadowRadius = shadowRadius;
            return this;
        }

        /**
         * set shape
         *
         * @param shape shape
         * @return builder
         */
        public ShadowBuilder setShape(int shape) {
            this.shape = shape;
            return this;
        }
    }

    // ------------------------ common methods for set shadow layer background ------------------------

    /**
     * set layer type as software layer type and set shadow layer background
     *
     * @param view         target view
     * @param radius       radius
     * @param shadowColor  shadow color
     * @param shadowRadius shadow radius
     * @param shadowDx     shadow x offset
     * @param shadowDy     shadow y offset
     */
    public static void setShadowBackground(View view, int radius, int shadowColor, int shadowRadius,
            int shadowDx, int shadowDy) {
        ShadowDrawable drawable = new ShadowBuilder().setRadius(radius)
                .setShadowDx(shadowDx)
                .setShadowDy(shadowDy)
                .setShadowColor(shadowColor)
                .setShadowRadius(shadowRadius)
                .build();
        // Paint shadow layers on shapes are drawn only in a software layer, so the layer type is
        // switched before the background is set; without it the shadow may not appear.
        view.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        ViewCompat.setBackground(view, drawable);
    }

    /**
     * set layer type as software layer type and set shadow layer background with specific color
     *
     * @param view         target view
     * @param color        background color
     * @param radius       radius
     * @param shadowColor  shadow color
     * @param shadowRadius shadow radius
     * @param shadowDx     shadow x offset
     * @param shadowDy     shadow y offset
     */
    public static void setShadowBackgroundColor(View view, int color, int radius, int shadowColor,
            int shadowRadius, int shadowDx, int shadowDy) {
        ShadowDrawable drawable = new ShadowBuilder().setColor(color)
                .setRadius(radius)
                .setShadowColor(shadowColor)
                .setShadowRadius(shadowRadius)
                .setShadowDx(shadowDx)
                .setShadowDy(shadowDy)
                .build();
        view.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        ViewCompat.setBackground(view, drawable);
    }

    /**
     * set layer type as software layer type and set shadow layer background with specific shape and color
     *
     * @param view         target view
     * @param shape        shape
     * @param color        background color
     * @param radius       radius
     * @param shadowColor  shadow color
     * @param shadowRadius shadow radius
     * @param shadowDx     shadow x offset
     * @param shadowDy     shadow y offset
     */
    public static void setShadowBackgroundWithShape(View view, int shape, int color, int radius,
            int shadowColor, int shadowRadius, int shadowDx, int shadowDy) {
        ShadowDrawable drawable = new ShadowBuilder().setShape(shape)
                .setColor(color)
                .setRadius(radius)
                .setShadowColor(shadowColor)
                .setShadowRadius(shadowRadius)
                .setShadowDx(shadowDx)
                .setShadowDy(shadowDy)
                .build();
        view.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        ViewCompat.setBackground(view, drawable);
    }

    /**
     * set layer type as software layer type and set layer background
     *
     * @param view       target view
     * @param background layer background
     */
    public static void setLayerBackground(View view, Drawable background) {
        view.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        ViewCompat.setBackground(view, background);
    }

    /**
     * set layer type as software layer type and set shadow layer background with color list
     *
     * @param view         target view
     * @param colors       background color array
     * @param radius       radius
     * @param shadowColor  shadow color
     * @param shadowRadius shadow radius
     * @param shadowDx     shadow x offset
     * @param shadowDy     shadow y offset
     */
    public static void setShadowBackgroundColors(View view, int[] colors, int radius, int shadowColor,
            int shadowRadius, int shadowDx, int shadowDy) {
        ShadowDrawable drawable = new ShadowBuilder().setColors(colors)
                .setRadius(radius)
                .setShadowColor(shadowColor)
                .setShadowRadius(shadowRadius)
                .setShadowDx(shadowDx)
                .setShadowDy(shadowDy)
                .build();
        view.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        ViewCompat.setBackground(view, drawable);
    }

    // ------------------------ ShadowDrawable class -------------------------

    private int shape;
    private int[] colors;
    private int radius;
    private int shadowRadius;
    private int shadowDx;
    private int shadowDy;
    private Paint shadowPaint;
    private Paint fillPaint;
    private RectF bounds;

    /**
     * private constructor for ShadowDrawable
     *
     * @param shape        shape
     * @param colors       background color array
     * @param radius       radius
     * @param shadowColor  shadow color
     * @param shadowRadius shadow radius
     * @param shadowDx     shadow x offset
     * @param shadowDy     shadow y offset
     */
    private ShadowDrawable(int shape, int[] colors, int radius, int shadowColor, int shadowRadius,
            int shadowDx, int shadowDy) {
        this.shape = shape;
        this.colors = colors;
        this.radius = radius;
        this.shadowRadius = shadowRadius;
        this.shadowDx = shadowDx;
        this.shadowDy = shadowDy;
        shadowPaint = new Paint();
        shadowPaint.setColor(Color.TRANSPARENT);
        shadowPaint.setAntiAlias(true);
        shadowPaint.setShadowLayer(shadowRadius, shadowDx, shadowDy, shadowColor);
        // DST_ATOP with a transparent colour keeps the paint body from covering what is under it,
        // so this paint leaves mainly the blurred shadow around the shape.
        shadowPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_ATOP));
        fillPaint = new Paint();
        fillPaint.setAntiAlias(true);
    }

    @Override
    public void draw(@NonNull Canvas canvas) {
        if (colors != null) {
            if (colors.length == 1) {
                fillPaint.setColor(colors[0]);
            } else {
                // More than one colour gives a horizontal gradient from left to right edge; the y
                // of both points is height/2, not centerY, which is fine because a horizontal
                // gradient ignores y.
                fillPaint.setShader(new LinearGradient(bounds.left, bounds.height() / 2,
                        bounds.right, bounds.height() / 2, colors, null, Shader.TileMode.CLAMP));
            }
        }
        // The shadow paint is drawn first so the fill lands on top of it; any shape value other
        // than SHAPE_RECTANGLE is drawn as a circle.
        if (shape == SHAPE_RECTANGLE) {
            canvas.drawRoundRect(bounds, radius, radius, shadowPaint);
            canvas.drawRoundRect(bounds, radius, radius, fillPaint);
        } else {
            // The circle uses the smaller side, so for non-square bounds it fits the short
            // dimension and is centred.
            canvas.drawCircle(bounds.centerX(), bounds.centerY(),
                    Math.min(bounds.width(), bounds.height()) / 2, shadowPaint);
            canvas.drawCircle(bounds.centerX(), bounds.centerY(),
                    Math.min(bounds.width(), bounds.height()) / 2, fillPaint);
        }
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public void setAlpha(int alpha) {
        // Alpha and colour filter reach only the shadow paint; the fill paint keeps its own
        // colours.
        shadowPaint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(@Nullable ColorFilter colorFilter) {
        shadowPaint.setColorFilter(colorFilter);
    }

    @Override
    public void setBounds(int left, int top, int right, int bottom) {
        super.setBounds(left, top, right, bottom);
        // Bounds shrink by the shadow radius on each side and shift against the offset so the
        // offset shadow stays inside the view. Example: view 0..100, shadowRadius 18, shadowDx 4
        // gives left 14 and right 78.
        bounds = new RectF(left + shadowRadius - shadowDx, top + shadowRadius - shadowDy,
                right - shadowRadius - shadowDx, bottom - shadowRadius - shadowDy);
    }
}
