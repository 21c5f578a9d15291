/*
 * Draws an array of sample amplitudes as a row of evenly spaced rounded bars. Bars left of a
 * progress x position get the progress color, and the rest get the background color. Every public
 * property setter calls invalidate, and the constructor applies the XML attributes through those
 * setters. onSizeChanged records the view size and recreates an off-screen bitmap with a clamping
 * BitmapShader. onDraw uses that shader only for the single bar containing the progress position,
 * painting it split between the two colors, so onSizeChanged must have run before a draw reaches
 * that case.
 */
package com.lib.record.ui.widget

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.Shader
import android.util.AttributeSet
import android.view.View
import com.lib.base.util.ScreenUtils
import com.lib.record.R
import com.lib.record.ui.utils.WaveGravity
import kotlin.math.floor
import kotlin.math.roundToInt
import app.media.DpConverter.dpToPx

/**
 * 动态波形图
 */
class DynamicWave @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {
    /**
     * Amplitudes are scaled against MAX_SAMPLE, and a null or empty array draws nothing. Assigning
     * a new array redraws, but changing its elements in place does not.
     */
    var sample: IntArray? = null
        set(value) {
            field = value
            invalidate()
        }
    var waveBackgroundColor = Color.LTGRAY
        set(value) {
            field = value
            invalidate()
        }
    var waveProgressColor = Color.WHITE
        set(value) {
            field = value
            invalidate()
        }
    var waveGap = dpToPx(context, 2).toFloat() // 波形间隙宽度
        set(value) {
            field = value
            invalidate()
        }
    var waveWidth = ScreenUtils.dp2px(context, 5F) // 波形宽度
        set(value) {
            field = value
            invalidate()
        }
    /**
     * Initialized from the built-in waveWidth when the view is constructed, so an XML
     * dw_wave_width does not change this default unless dw_wave_def_height is also set.
     */
    var waveDefHeight = waveWidth / 2 // 波形默认高度
        set(value) {
            field = value
            invalidate()
        }
    /**
     * Bars shorter than this are drawn at this height; like waveDefHeight, its default follows the
     * built-in waveWidth rather than the XML one.
     */
    var waveMinHeight = waveWidth // 波形最小高度
        set(value) {
            field = value
            invalidate()
        }
    var waveCornerRadius = ScreenUtils.dp2px(context, 2F) // 波形的圆角
        set(value) {
            field = value
            invalidate()
        }
    /**
     * These inner paddings are added on top of the view's own padding when bars are positioned.
     */
    var wavePaddingTop = 0 // 波形图距离视图Top的间距
        set(value) {
            field = value
            invalidate()
        }
    var wavePaddingLeft = 0 // 波形图距离视图Left的间距
        set(value) {
            field = value
            invalidate()
        }
    var wavePaddingBottom = 0 // 波形图距离视图Bottom的间距
        set(value) {
            field = value
            invalidate()
        }
    var wavePaddingRight = 0 // 波形图距离视图Right的间距
        set(value) {
            field = value
            invalidate()
        }
    var waveGravity = WaveGravity.CENTER // 波形图垂直方向上的对齐方式
        set(value) {
            field = value
            invalidate()
        }

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG) // 绘图画笔
    private val waveRect = RectF()
    private var viewWidth = 0 // 整个View的宽度
    private var viewHeight = 0 // 整个View的高度
    /**
     * Both sizes are clamped to at least 1, so Bitmap.createBitmap in onSizeChanged, which rejects
     * zero or negative sizes, always gets a valid size.
     */
    private val availableWidth // 实际可用于绘图的宽度
        get() = (viewWidth - paddingLeft - paddingRight).let { if (it <= 0) 1 else it }
    private val availableHeight // 实际可用于绘图的高度
        get() = (viewHeight - paddingTop - paddingBottom).let { if (it <= 0) 1 else it }

    /**
     * Reused for every draw of the bar that contains the progress point; its contents are
     * overwritten before each such draw.
     */
    private lateinit var progressBitmap: Bitmap // 用作渲染进度的位图
    private val progressCanvas = Canvas()
    private lateinit var progressShader: Shader // 渲染进度的 Shader

    companion object {
        /**
         * A sample equal to this fills the whole drawable height, and smaller values scale down
         * proportionally.
         */
        private const val MAX_SAMPLE = 32767 // 最大的采样大小
    }

    init {
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.DynamicWave)
        waveWidth = typedArray.getDimension(R.styleable.DynamicWave_dw_wave_width, waveWidth)
        waveGap = typedArray.getDimension(R.styleable.DynamicWave_dw_wave_gap, waveGap)
        wavePaddingTop = typedArray.getDimension(R.styleable.DynamicWave_dw_wave_padding_top, 0f).toInt()
        wavePaddingBottom = typedArray.getDimension(R.styleable.DynamicWave_dw_wave_padding_bottom, 0f).toInt()
        wavePaddingLeft = typedArray.getDimension(R.styleable.DynamicWave_dw_wave_padding_left, 0f).toInt()
        wavePaddingRight = typedArray.getDimension(R.styleable.DynamicWave_dw_wave_padding_right, 0f).toInt()
        waveCornerRadius = typedArray.getDimension(R.styleable.DynamicWave_dw_wave_corner_radius, waveCornerRadius)
        waveMinHeight = typedArray.getDimension(R.styleable.DynamicWave_dw_wave_min_height, waveMinHeight)
        waveDefHeight = typedArray.getDimension(R.styleable.DynamicWave_dw_wave_def_height, waveDefHeight)
        waveBackgroundColor = typedArray.getColor(R.styleable.DynamicWave_dw_wave_background_color, waveBackgroundColor)
        waveProgressColor = typedArray.getColor(R.styleable.DynamicWave_dw_wave_progress_color, waveProgressColor)
            // The attribute is read as a string and used as an enum ordinal ("0" TOP, "1" CENTER,
            // "2" BOTTOM); a non-numeric string or an index outside 0..2 throws during
            // construction.
            val gravity = typedArray.getString(R.styleable.DynamicWave_dw_wave_gravity)?.toInt() ?: waveGravity.ordinal
            waveGravity = WaveGravity.values()[gravity]
        // Must come after every attribute read, since a recycled TypedArray can no longer be used.
        typedArray.recycle()
    }

    override fun onDraw(canvas: Canvas) { // 核心渲染方法
        super.onDraw(canvas)
        val sample = sample ?: return // 如果采样数组为空，则不进行任何渲染，直接返回
        if (sample.isEmpty()) return
        // b is the horizontal pitch of one slot: bar width plus gap.
        val b = waveGap + waveWidth
        // offset is samples per slot. With 300 px usable width, 5 px bars and 2 px gaps, b = 7,
        // 300 / 7 ≈ 42.86 slots (truncated to 42 bars below), so 100 samples give offset ≈ 2.33.
        val offset = sample.size / ((availableWidth - wavePaddingLeft - wavePaddingRight) / b)
        var start = (paddingLeft + wavePaddingLeft).toFloat()
        var startY: Float
        var endY: Float
        // Tallest possible bar height after the inner top and bottom paddings.
        val developMaxHeight = availableHeight - wavePaddingTop - wavePaddingBottom
        // 计算需要渲染多少个长方形
        val count = ((availableWidth - wavePaddingLeft - wavePaddingRight) / b).toInt()
        // Bars whose right edge is at or left of this x take the progress color, the bar
        // containing it is split, and later bars take the background color.
        val progressPx = wavePaddingLeft.toFloat()
        for (index in 0 until count) { // 渲染每个长方形
            // Steps through the samples by offset: index 3 with offset 2.33 gives floor(7.0) =
            // sample 7, and roundToInt only converts the already whole value.
            val sampleIndex = floor(index * offset).roundToInt()
            val h: Float
            if (sampleIndex >= 0 && sampleIndex < sample.size) {
                // Height is proportional to the sample: a 100 px drawable height and a sample of
                // 16384 give about 50 px.
                h = developMaxHeight * (sample[sampleIndex].toFloat() / MAX_SAMPLE)
            } else {
                h = waveDefHeight // 当采样点没有数据的话，使用默认高度
            }
            val height = if (h < waveMinHeight) waveMinHeight else h

            when (waveGravity) { // 当视图大小改变后，主要是 endY 改变，这个时候重新绘制需要这里重新计算一遍
                WaveGravity.TOP -> {
                    startY = paddingTop + wavePaddingTop.toFloat()
                    endY = startY + height
                }
                // Example: with paddingTop 0, availableHeight 100 and a 40 px bar, startY = 50 -
                // 20 = 30 and endY = 70.
                WaveGravity.CENTER -> {
                    startY = (paddingTop + availableHeight) / 2F - height / 2F
                    endY = startY + height
                }
                WaveGravity.BOTTOM -> {
                    // Anchors the bar's bottom at the view height minus both the view and inner
                    // bottom paddings.
                    startY = viewHeight - paddingBottom - wavePaddingBottom - height
                    endY = startY + height
                }
            }
            waveRect.set(start, startY, start + waveWidth, endY) // 设置长方形区域，圆角由下面的 drawRoundRect 绘制
            // RectF.contains includes the left edge but excludes the right, so a progress x
            // exactly on a bar's right edge goes to the else branch and fills that bar with the
            // progress color.
            if (waveRect.contains(progressPx, waveRect.centerY())) { // 直接在这里处理进度渲染
                // 进度点落在该长方形内：在位图上分别画出进度色和背景色，再作为 Shader 绘制圆角长方形
                progressCanvas.setBitmap(progressBitmap)
                paint.color = waveProgressColor
                // The bitmap is drawn in view coordinates starting at x = 0, so when the rounded
                // bar is filled through the clamped shader, its color split lines up with
                // progressPx.
                progressCanvas.drawRect(0f, 0f, progressPx, waveRect.bottom, paint)
                paint.color = waveBackgroundColor
                progressCanvas.drawRect(progressPx, 0f, availableWidth.toFloat(), waveRect.bottom, paint)
                // The shader overrides paint.color for this bar; the else branches reset it to
                // null so that later bars use plain colors.
                paint.shader = progressShader
            } else { // 没到达进度条处 刷进度颜色，否则刷背景颜色
                if (waveRect.right <= progressPx) { // 没到达进度条刷进度颜色
                    paint.color = waveProgressColor
                    paint.shader = null
                } else {
                    paint.color = waveBackgroundColor
                    paint.shader = null
                }
            }
            canvas.drawRoundRect(waveRect, waveCornerRadius, waveCornerRadius, paint)
            start = waveRect.right + waveGap // 依据偏移量，计算下一个长方形的左边界position
        }
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        viewWidth = w
        viewHeight = h
        // Recreated on every size change, sized to the padded content area, and the shader is
        // rebuilt to wrap the new bitmap.
        progressBitmap = Bitmap.createBitmap(availableWidth, availableHeight, Bitmap.Config.ARGB_8888)
        progressShader = BitmapShader(progressBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP)
    }
}
