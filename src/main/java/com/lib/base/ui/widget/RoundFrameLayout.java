/*
 * Rounds the corners of everything this FrameLayout draws, with a separate radius for each corner.
 * The constructor reads one shared radius attribute and four per-corner attributes that fall back
 * to it. dispatchDraw draws the children into an offscreen layer. It then erases the area outside
 * each rounded corner with a DST_OUT paint and restores the layer onto the real canvas. A corner
 * whose radius is zero or less is left square.
 */
package com.lib.base.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.lib.base.R;

public class RoundFrameLayout extends FrameLayout {

    private Paint cornerPaint;
    private Paint layerPaint;

    private float topLeftRadius;
    private float topRightRadius;
    private float bottomLeftRadius;
    private float bottomRightRadius;

    public RoundFrameLayout(Context context) {
        this(context, null);
    }

    public RoundFrameLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // With no attributes, as from the one-argument constructor, all four radii stay 0 and no
        // corner is cut.
        if (attrs != null) {
            final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RoundFrameLayout);
            // Example: radius="8dp" with no topLeftRadius gives topLeftRadius = 8dp in pixels,
            // while an explicit per-corner value overrides the shared one.
            float radius = a.getDimension(R.styleable.RoundFrameLayout_radius, 0);
            topLeftRadius = a.getDimension(R.styleable.RoundFrameLayout_topLeftRadius, radius);
            topRightRadius = a.getDimension(R.styleable.RoundFrameLayout_topRightRadius, radius);
            bottomLeftRadius = a.getDimension(R.styleable.RoundFrameLayout_bottomLeftRadius, radius);
            bottomRightRadius = a.getDimension(R.styleable.RoundFrameLayout_bottomRightRadius, radius);
            a.recycle();
        }
        cornerPaint = new Paint();
        // Under DST_OUT only the source alpha matters, so this opaque paint fully removes whatever
        // it covers and the white itself never shows.
        cornerPaint.setColor(Color.WHITE);
        cornerPaint.setAntiAlias(true);
        cornerPaint.setStyle(Paint.Style.FILL);
        // DST_OUT 把角外区域从图层中挖掉
        cornerPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));

        layerPaint = new Paint();
        // With no xfermode, the layer is composited back with normal source-over blending on
        // restore.
        layerPaint.setXfermode(null);
    }

    private void drawBottomLeftCorner(Canvas canvas) {
        if (bottomLeftRadius <= 0) {
            return;
        }
        int height = getHeight();
        Path path = new Path();
        // Each corner path is the corner square minus a quarter circle. Here it runs from (0, h-r)
        // down to (0, h), then right to (r, h). The arc of the 2r oval then goes from 90° to 180°,
        // back to (0, h-r).
        path.moveTo(0, height - bottomLeftRadius);
        path.lineTo(0, height);
        path.lineTo(bottomLeftRadius, height);
        path.arcTo(new RectF(0, height - 2 * bottomLeftRadius, 2 * bottomLeftRadius, height), 90, 90);
        path.close();
        canvas.drawPath(path, cornerPaint);
    }

    private void drawBottomRightCorner(Canvas canvas) {
        if (bottomRightRadius <= 0) {
            return;
        }
        int height = getHeight();
        int width = getWidth();
        Path path = new Path();
        path.moveTo(width - bottomRightRadius, height);
        path.lineTo(width, height);
        path.lineTo(width, height - bottomRightRadius);
        // The arc starts at 0°, the point (w, h-r), and sweeps 90° to the bottom point (w-r, h),
        // which closes the wedge outside the curve.
        path.arcTo(new RectF(width - 2 * bottomRightRadius, height - 2 * bottomRightRadius, width, height), 0, 90);
        path.close();
        canvas.drawPath(path, cornerPaint);
    }

    private void drawTopLeftCorner(Canvas canvas) {
        if (topLeftRadius <= 0) {
            return;
        }
        Path path = new Path();
        path.moveTo(0, topLeftRadius);
        path.lineTo(0, 0);
        path.lineTo(topLeftRadius, 0);
        // A negative sweep runs counterclockwise, from the top point (r, 0) at -90° to the left
        // point (0, r) at 180°.
        path.arcTo(new RectF(0, 0, 2 * topLeftRadius, 2 * topLeftRadius), -90, -90);
        path.close();
        canvas.drawPath(path, cornerPaint);
    }

    private void drawTopRightCorner(Canvas canvas) {
        if (topRightRadius <= 0) {
            return;
        }
        int width = getWidth();
        Path path = new Path();
        path.moveTo(width - topRightRadius, 0);
        path.lineTo(width, 0);
        path.lineTo(width, topRightRadius);
        // The arc goes from the right point (w, r) at 0° counterclockwise to the top point (w-r,
        // 0).
        path.arcTo(new RectF(width - 2 * topRightRadius, 0, width, 2 * topRightRadius), 0, -90);
        path.close();
        canvas.drawPath(path, cornerPaint);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // The offscreen layer makes DST_OUT erase only the children's pixels, not what the parent
        // already drew beneath this view.
        canvas.saveLayer(new RectF(0, 0, canvas.getWidth(), canvas.getHeight()), layerPaint, Canvas.ALL_SAVE_FLAG);
        super.dispatchDraw(canvas);
        // The corners are cut after super.dispatchDraw because erasing has to follow the child
        // drawing. Cut earlier, the children would paint over the cleared corners.
        drawTopLeftCorner(canvas);
        drawTopRightCorner(canvas);
        drawBottomLeftCorner(canvas);
        drawBottomRightCorner(canvas);
        // Restoring composites the cut layer onto the underlying canvas through layerPaint.
        canvas.restore();
    }
}
