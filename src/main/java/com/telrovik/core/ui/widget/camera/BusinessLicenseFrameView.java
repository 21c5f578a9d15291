/*
 * Configures a MaskView for a business licence: a frame taller than it is wide, spanning the
 * screen width minus 27 dp on each side, with rounded corners, a dark border and mask alpha 0x80.
 */
package com.telrovik.core.ui.widget.camera;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;

import com.lib.base.util.ScreenUtils;

/**
 * 营业执照卡证框
 */
public class BusinessLicenseFrameView extends MaskView {

    public static final String TIP_BUSINESS_LICENSE = "请将营业执照放入线框内";

    public BusinessLicenseFrameView(Context context) {
        this(context, null);
    }

    public BusinessLicenseFrameView(Context context, AttributeSet attrs) {
        this(context, null, 0);
    }

    /**
     * The shorter constructors end here, and initFrame runs after MaskView's constructor has
     * finished.
     */
    public BusinessLicenseFrameView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initFrame();
    }

    private void initFrame() {
        int maskWidth = ScreenUtils.getScreenWidth() - ScreenUtils.dp2px(27) * 2;
        // Integer arithmetic truncates; a width of 1000 px gives 1000*279/200 = 1395 px.
        int maskHeight = maskWidth * 279 / 200;
        setMaskSize(maskWidth, maskHeight);
        setMaskRadius(ScreenUtils.dp2px(12));
        setMaskLineColor(Color.parseColor("#23242C"));
        setMaskLineWidth(ScreenUtils.dp2px(2));
        setMaskAlpha(0x80);
    }

}
