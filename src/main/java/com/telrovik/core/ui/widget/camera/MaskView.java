/*
 * Draws a dimmed overlay over the whole view with a clear rounded-rectangle window cut out of it,
 * a solid border around that window, and an optional bold tip line below it. Each onDraw first
 * recomputes the window rectangle from the view size, the requested window size and the offset,
 * then paints through a translucent layer so that only the surround is darkened. The setters store
 * a value and schedule a redraw on the next animation frame. Subclasses can draw on top through
 * drawOverlay and read the current window through getMaskRect.
 */
package com.telrovik.core.ui.widget.camera;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.ColorInt;

import com.lib.base.util.ScreenUtils;

/**
 * 相机取景框遮罩绘制
 */
public class MaskView extends View {
    protected Paint maskPaint; // 画笔
    // 蒙层
    private PorterDuffXfermode clearXfermode; // 画笔透明模式
    /**
     * Corner radius in pixels, used as both the x and the y radius for the cut-out and for the
     * border.
     */
    private int maskRadius = 20; // 画框圆角
    protected RectF maskRect = new RectF();
    /**
     * 0.6f * 255 = 153.0 becomes 153 when cast; as the layer alpha it lets the opaque black fill
     * show at about 60%.
     */
    private int maskAlpha = (int) (0.6f * 255); // 透明度
    private int maskOffsetX = 0;
    private int maskOffsetY = 0;
    /**
     * A non-positive width or height means no size was set; updateMaskRect then derives both from
     * the view size minus 30dp.
     */
    protected int maskWidth = -1;
    protected int maskHeight = -1;
    private int maskLineColor = Color.parseColor("#23242C");
    private int maskLineWidth = ScreenUtils.dp2px(2.0f);
    private int scanGradientSpread = 100;
    private int gradientStartColor = Color.WHITE;
    private int gradientEndColor = 0x00FFFFFF;
    // 提示文字
    protected Paint textPaint; // 画笔
    private String tip = "";
    protected Rect textBounds;

    public MaskView(Context context) {
        this(context, null);
    }

    public MaskView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * MATCH_PARENT params are set here so that a parent adding this view without its own params
     * lays it out over the full area.
     */
    public MaskView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setLayoutParams(
                new ViewGroup.MarginLayoutParams(
                        ViewGroup.MarginLayoutParams.MATCH_PARENT,
                        ViewGroup.MarginLayoutParams.MATCH_PARENT));

        initPaints();
    }

    /**
     * The order matters: the window is cleared inside the translucent layer so the content beneath
     * shows through, and the border and tip are drawn after the restore so they are not dimmed.
     */
    private void drawMask(Canvas canvas) {
        int viewHeight = canvas.getHeight();
        int viewWidth = canvas.getWidth();
        updateMaskRect(viewWidth, viewHeight);
        // 1.新建带透明度的图层
        int saveLayerCount =
                canvas.saveLayerAlpha(
                        0,
                        0,
                        viewWidth,
                        viewHeight,
                        maskAlpha,
                        Canvas.ALL_SAVE_FLAG);
        // 2.画不透明的遮罩
        maskPaint.setStyle(Paint.Style.FILL);
        maskPaint.setColor(Color.BLACK);
        canvas.drawRect(0, 0, viewWidth, viewHeight, maskPaint);
        // 3.抠出扫描框！
        maskPaint.setXfermode(clearXfermode);
        // CLEAR makes the layer's pixels inside the rounded rect fully transparent, so after the
        // restore that area is not darkened.
        canvas.drawRoundRect(maskRect, maskRadius, maskRadius, maskPaint);
        // maskPaint is reused for the border, so the xfermode must be reset here, or the stroke
        // would erase pixels instead of painting them.
        maskPaint.setXfermode(null);
        // 4.恢复图层
        canvas.restoreToCount(saveLayerCount);
        // 5.画边框
        maskPaint.setColor(maskLineColor);
        maskPaint.setStyle(Paint.Style.STROKE);
        // The stroke is centred on the rect edge, so half of maskLineWidth falls inside the
        // window.
        maskPaint.setStrokeWidth(maskLineWidth);
        canvas.drawRoundRect(maskRect, maskRadius, maskRadius, maskPaint);
        drawTip(canvas, tip);
        drawOverlay(canvas);
    }

    /**
     * Empty hook that runs last, after the mask, border and tip, so anything an override draws
     * appears above all of them.
     */
    protected void drawOverlay(Canvas canvas) {
    }

    /**
     * Centres the text horizontally on the window and puts its baseline 24dp plus half the text
     * height below the window's bottom edge. For example, with left 15, window width 300 and text
     * width 100, x = 15 + 150 - 50 = 115.
     */
    private void drawTip(Canvas canvas, String tip) {
        if (canvas == null || TextUtils.isEmpty(tip)) {
            return;
        }
        textPaint.getTextBounds(tip, 0, tip.length(), textBounds);
        int margin = ScreenUtils.dp2px(24.0f);

        canvas.drawText(
                tip,
                maskRect.left + maskWidth / 2.0f - textBounds.width() / 2.0f,
                maskRect.bottom + margin + textBounds.height() / 2.0f,
                textPaint);
    }

    /**
     * With an unset size on a 1080x1920 view where 30dp is 90px, the window becomes 990x1830 at
     * left 45 and top 45, and then shifts by the offsets. The offset is not clamped, so the rect
     * can extend past the view. Derived and clamped sizes are written back to the fields, so they
     * carry into later draws and into setMaskSize's equality check.
     */
    private void updateMaskRect(int viewWidth, int viewHeight) {
        if (maskWidth <= 0 || maskHeight <= 0) {
            maskWidth = viewWidth - ScreenUtils.dp2px(30);
            maskHeight = viewHeight - ScreenUtils.dp2px(30);
        }
        maskWidth = Math.min(viewWidth, maskWidth);
        maskHeight = Math.min(viewHeight, maskHeight);

        float left = Math.max(0f, (viewWidth - maskWidth) * 0.5f);
        float top = Math.max(0f, (viewHeight - maskHeight) * 0.5f);
        // 最终位置
        maskRect.left = left + maskOffsetX;
        maskRect.top = top + maskOffsetY;
        maskRect.right = maskRect.left + maskWidth;
        maskRect.bottom = maskRect.top + maskHeight;
    }

    private void initPaints() {
        clearXfermode = new PorterDuffXfermode(PorterDuff.Mode.CLEAR);
        maskPaint = new Paint();
        // The background is transparent, so the only pixels this view paints are the mask, the
        // border, the tip and any overlay.
        setBackgroundColor(Color.TRANSPARENT);
        maskPaint.setAntiAlias(true);
        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextSize(ScreenUtils.dp2px(18.0f));
        textPaint.setTypeface(Typeface.DEFAULT_BOLD);
        textBounds = new Rect();
    }

    /**
     * Returns early when nothing changed, so no redraw is scheduled; setMaskSize,
     * setGradientColors and setScanGradientSpread follow the same pattern.
     */
    public void setMaskOffset(int maskOffsetX, int maskOffsetY) {
        if (this.maskOffsetX == maskOffsetX && this.maskOffsetY == maskOffsetY) {
            return;
        }
        this.maskOffsetX = maskOffsetX;
        this.maskOffsetY = maskOffsetY;
        postInvalidateOnAnimation();
    }

    /**
     * Passing zero or a negative value makes the next draw fall back to the view-derived default
     * size.
     */
    public void setMaskSize(int width, int height) {
        if (width == maskWidth && height == maskHeight) {
            return;
        }
        maskWidth = width;
        maskHeight = height;
        postInvalidateOnAnimation();
    }

    public void setGradientColors(@ColorInt int startColor, @ColorInt int endColor) {
        if (gradientStartColor == startColor && gradientEndColor == endColor) {
            return;
        }
        gradientStartColor = startColor;
        gradientEndColor = endColor;
        postInvalidateOnAnimation();
    }

    /**
     * Returns the field itself, not a copy; updateMaskRect rewrites its coordinates in place on
     * every draw.
     */
    public RectF getMaskRect() {
        return maskRect;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawMask(canvas);
    }

    /**
     * The value is not range-checked and goes straight to saveLayerAlpha, which works in the 0–255
     * range.
     */
    public void setMaskAlpha(int maskAlpha) {
        this.maskAlpha = maskAlpha;
        postInvalidateOnAnimation();
    }

    public void setMaskLineColor(int maskLineColor) {
        this.maskLineColor = maskLineColor;
        postInvalidateOnAnimation();
    }

    public void setMaskLineWidth(int maskLineWidth) {
        this.maskLineWidth = maskLineWidth;
        postInvalidateOnAnimation();
    }

    public void setMaskRadius(int maskRadius) {
        this.maskRadius = maskRadius;
        postInvalidateOnAnimation();
    }

    public void setScanGradientSpread(int scanGradientSpread) {
        if (this.scanGradientSpread == scanGradientSpread) {
            return;
        }
        this.scanGradientSpread = scanGradientSpread;
        postInvalidateOnAnimation();
    }

    public void setTip(String tip) {
        this.tip = tip;
        postInvalidateOnAnimation();
    }
}
