/*
 * A MaskView with a dashed horizontal line drawn across the middle of the mask rectangle, on top
 * of the base overlay. The frame size is fixed at construction from the screen width. The line
 * position is recomputed from getMaskRect on every draw.
 */
package com.telrovik.core.ui.widget.camera;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.lib.base.util.ScreenUtils;

/**
 * 户口本卡证框（带中间分割虚线）
 */
public class HouseholdRegisterFrameView extends MaskView {

    public static final String TIP_HOUSEHOLD_REGISTER = "请将户口本放入线框内";


    private RectF maskRect2;
    private Paint dashPaint;
    private Path dashPath;

    public HouseholdRegisterFrameView(Context context) {
        this(context, null);
    }

    public HouseholdRegisterFrameView(Context context, AttributeSet attrs) {
        this(context, null, 0);
    }

    public HouseholdRegisterFrameView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        int maskWidth = ScreenUtils.getScreenWidth() - ScreenUtils.dp2px(27) * 2;
        // Integer arithmetic truncates; 1000 px wide gives 1000*451/307 = 1469 px tall.
        int maskHeight = maskWidth * 451 / 307;
        setMaskSize(maskWidth, maskHeight);
        setMaskRadius(ScreenUtils.dp2px(12));
        setMaskLineColor(Color.parseColor("#23242C"));
        setMaskLineWidth(ScreenUtils.dp2px(2));
        setMaskAlpha(0x80);
        dashPaint = new Paint();
        dashPaint.setStyle(Paint.Style.STROKE);
        dashPaint.setAntiAlias(true);
        dashPaint.setStrokeWidth(ScreenUtils.dp2px(1));
        dashPaint.setColor(Color.parseColor("#23242c"));
        // Dash pattern: 4 dp drawn, 2 dp gap, starting at phase 0.
        dashPaint.setPathEffect(new DashPathEffect(new float[]{ScreenUtils.dp2px(4), ScreenUtils.dp2px(2)}, 0));
        dashPath = new Path();
    }

    @Override
    protected void drawOverlay(Canvas canvas) {
        // The base overlay is drawn first so the dashed line sits on top of it.
        super.drawOverlay(canvas);
        maskRect2 = getMaskRect();
        // 绘制虚线
        dashPath.reset();
        dashPath.moveTo(maskRect2.left, (maskRect2.bottom + maskRect2.top) / 2.0f);
        dashPath.lineTo(maskRect2.right, (maskRect2.bottom + maskRect2.top) / 2.0f);
        drawDashLine(canvas);
    }


    /**
     * 绘制虚线
     */
    private void drawDashLine(Canvas canvas) {
        canvas.drawPath(dashPath, dashPaint);
    }
}
