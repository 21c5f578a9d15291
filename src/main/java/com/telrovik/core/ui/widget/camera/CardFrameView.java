/*
 * Configures a MaskView for card-sized documents: the width is the screen width minus 17 dp per
 * side, the height is scaled from it, with rounded corners, a dark border and mask alpha 0x80.
 */
package com.telrovik.core.ui.widget.camera;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;

import com.lib.base.util.ScreenUtils;

/**
 * 卡证框 - 银行卡/行驶证/驾驶证（326:210）
 */
public class CardFrameView extends MaskView {

    public static final String TIP_BANK_CARD = "请将银行卡正面放入线框内";
    public static final String TIP_VEHICLE_LICENSE = "请将行驶证正面放入线框内";
    public static final String TIP_DRIVER_LICENSE = "请将驾驶证正面放入线框内";

    public CardFrameView(Context context) {
        this(context, null);
    }

    public CardFrameView(Context context, AttributeSet attrs) {
        this(context, null, 0);
    }

    public CardFrameView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initFrame();
    }

    private void initFrame() {
        // 计算合适的尺寸
        int screenWidth = ScreenUtils.getScreenWidth();
        int maskWidth = screenWidth - ScreenUtils.dp2px(17) * 2;
        // Integer arithmetic truncates; a width of 1000 px gives 1000*210/326 = 644 px.
        int maskHeight = maskWidth * 210 / 326;
        setMaskSize(maskWidth, maskHeight);
        setMaskRadius(ScreenUtils.dp2px(12));
        setMaskLineColor(Color.parseColor("#23242C"));
        setMaskLineWidth(ScreenUtils.dp2px(2));
        setMaskAlpha(0x80);
    }

}
