/*
 * A MaskView for a passport: a fixed 326 × 227 dp frame, a passport bitmap drawn at its native
 * size near the frame's top-left corner, and a bold white tip centred below the frame. The bitmap
 * and text paint are prepared once at construction. Each draw re-reads the mask rectangle, draws
 * the base overlay, then the image and the tip on top.
 */
package com.telrovik.core.ui.widget.camera;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.lib.base.util.ScreenUtils;
import com.telrovik.R;

public class PassportFrameView extends MaskView {

    private static final String TIP_HOLD_PASSPORT = "请把护照放入框内";
    private Bitmap bitmap;
    private Rect srcRect;
    private Rect dstRect;
    private int bitmapWidth;
    private int bitmapHeight;
    private Paint textPaint2;
    private Rect textBounds2;

    private RectF maskRect4;

    public PassportFrameView(Context context) {
        this(context, null);
    }

    public PassportFrameView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PassportFrameView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        // Unlike the card frames, the size is in fixed dp and does not follow the screen width.
        setMaskSize(ScreenUtils.dp2px(326), ScreenUtils.dp2px(227));
        setMaskRadius(ScreenUtils.dp2px(12));
        setMaskLineColor(Color.parseColor("#23242C"));
        setMaskLineWidth(ScreenUtils.dp2px(2));
        setMaskAlpha(0x80);
        // 文字画笔
        textPaint2 = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint2.setColor(Color.WHITE);
        textPaint2.setTextSize(ScreenUtils.dp2px(18));
        textPaint2.setTypeface(Typeface.DEFAULT_BOLD);
        textBounds2 = new Rect();
        // 加载图片资源（护照）
        bitmap = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.ic_passport_frame);
        bitmapWidth = bitmap.getWidth();
        bitmapHeight = bitmap.getHeight();
        srcRect = new Rect(0, 0, bitmapWidth, bitmapHeight);
        dstRect = new Rect();
    }

    @Override
    protected void drawOverlay(Canvas canvas) {
        super.drawOverlay(canvas);
        maskRect4 = getMaskRect();
        // 绘制护照图片
        drawPassportImage(canvas);
        // 绘制文字
        drawTip(canvas, TIP_HOLD_PASSPORT);
    }

    /**
     * 绘制护照图片
     */
    private void drawPassportImage(Canvas canvas) {
        if (canvas == null || bitmap == null) return;
        // 11 dp in from the left and 8 dp down from the top; the destination matches the bitmap
        // size, so it is not scaled.
        dstRect.left = (int)(maskRect4.left + ScreenUtils.dp2px(11));
        dstRect.top = (int)(maskRect4.top + ScreenUtils.dp2px(8));
        dstRect.right = dstRect.left + (int)bitmapWidth;
        dstRect.bottom = dstRect.top + (int)bitmapHeight;
        canvas.drawBitmap(bitmap, srcRect, dstRect, null);
    }



    /**
     * 绘制提示文字
     */
    private void drawTip(Canvas canvas, String tip) {
        if (canvas == null || TextUtils.isEmpty(tip)) return;
        textPaint2.getTextBounds(tip, 0, tip.length(), textBounds2);
        // The baseline sits 24 dp below the frame plus half the height of the text bounds.
        float textY = maskRect4.bottom + ScreenUtils.dp2px(24) + textBounds2.height() / 2f;
        // Centred on the frame using the inherited maskWidth: left 50, maskWidth 900 and text
        // width 300 give x = 50 + 450 − 150 = 350.
        canvas.drawText(tip, maskRect4.left + maskWidth / 2f - textBounds2.width() / 2f, textY, textPaint2);
    }
}
