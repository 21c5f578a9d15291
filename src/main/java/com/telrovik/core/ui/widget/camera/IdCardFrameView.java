/*
 * A MaskView for an identity card that overlays a side-specific bitmap inside the card frame,
 * using the same 17 dp inset and height scaling as CardFrameView. setFront chooses and decodes the
 * bitmap and creates the rectangles; until it is called, drawOverlay draws only the base overlay
 * because the bitmap is null. Each draw reads the current mask rectangle and places the bitmap at
 * its native pixel size relative to it, anchored top-right for the front and top-left for the
 * back.
 */
package com.telrovik.core.ui.widget.camera;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.lib.base.util.ScreenUtils;
import com.telrovik.R;

/**
 * 身份证卡证框，包含正反面切换和图片绘制
 */
public class IdCardFrameView extends MaskView {

    public static final String TIP_PORTRAIT = "请将人像面对准线框";
    public static final String TIP_NATIONAL_EMBLEM = "请将国徽面对准线框";

    /**
     * bitmap, srcRect, dstRect and the two sizes are all set together by setFront; the draw
     * methods rely on dstRect existing whenever bitmap is non-null.
     */
    private Bitmap bitmap;
    private Rect srcRect;
    private Rect dstRect;
    private boolean front = true;

    private int bitmapWidth;
    private int bitmapHeight;

    private RectF maskRect3;

    public IdCardFrameView(Context context) {
        this(context, null);
    }

    public IdCardFrameView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public IdCardFrameView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        // 初始化卡证框
        int screenWidth = ScreenUtils.getScreenWidth();
        int maskWidth = screenWidth - ScreenUtils.dp2px(17) * 2;
        int maskHeight = maskWidth * 210 / 326;
        setMaskSize(maskWidth, maskHeight);
        setMaskRadius(ScreenUtils.dp2px(12));
        setMaskLineColor(Color.parseColor("#23242C"));
        setMaskLineWidth(ScreenUtils.dp2px(2));
        setMaskAlpha(0x80);
    }

    @Override
    protected void drawOverlay(Canvas canvas) {
        super.drawOverlay(canvas);
        // Refreshed on each draw so the bitmap follows the mask rectangle if it changes.
        maskRect3 = getMaskRect();
        // 绘制身份证正反面图片
        if (front) {
            drawFrontBitmap(canvas);
        } else {
            drawBackBitmap(canvas);
        }
    }

    /**
     * 绘制身份证正面图片
     */
    private void drawFrontBitmap(Canvas canvas) {
        if (canvas == null || bitmap == null) return;
        // Right edge 15 dp inside the frame, top 42 dp below it; width and height come from the
        // bitmap, so it is not scaled.
        dstRect.right = (int)(maskRect3.right - ScreenUtils.dp2px(15));
        dstRect.top = (int)(maskRect3.top + ScreenUtils.dp2px(42));
        dstRect.left = dstRect.right - (int)bitmapWidth;
        dstRect.bottom = dstRect.top + (int)bitmapHeight;
        canvas.drawBitmap(bitmap, srcRect, dstRect, null);
    }

    /**
     * 绘制身份证反面图片
     */
    private void drawBackBitmap(Canvas canvas) {
        if (canvas == null || bitmap == null) return;
        // Left edge 22 dp inside the frame, top 18 dp below it, again at the bitmap's own size.
        dstRect.left = (int)(maskRect3.left + ScreenUtils.dp2px(22));
        dstRect.top = (int)(maskRect3.top + ScreenUtils.dp2px(18));
        dstRect.right = dstRect.left + (int)bitmapWidth;
        dstRect.bottom = dstRect.top + (int)bitmapHeight;
        canvas.drawBitmap(bitmap, srcRect, dstRect, null);
    }

    /**
     * 设置身份证正反面
     */
    public void setFront(boolean front) {
        // Each call decodes a new bitmap from resources and replaces both rectangles, so calling
        // it again switches sides.
        this.front = front;
        // 切换图片资源
        if (front) {
            bitmap = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.ic_id_card_person_frame);
        } else {
            bitmap = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.ic_id_card_national_emblem);
        }
        // 获取图片宽高
        bitmapWidth = bitmap.getWidth();
        bitmapHeight = bitmap.getHeight();
        srcRect = new Rect(0, 0, bitmapWidth, bitmapHeight);
        dstRect = new Rect();
    }
}
