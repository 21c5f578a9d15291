/*
 * Draws a countdown as a rounded-rectangle outline stroked inside the view's bounds. Layout
 * rebuilds the outline path and measures its length. start() runs a linear animator that moves
 * progress from 1 to 0 over totalTime; each frame reports elapsed time to the Callback and
 * redraws. Drawing strokes the part of the outline from pathLength * progress to its end, so the
 * visible stroke grows as time passes. Set totalTime before calling start(), because start() reads
 * it for both the duration and the reported time.
 */
package com.telrovik.core.ui.widget

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PathMeasure
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import android.view.animation.LinearInterpolator
import com.lib.base.util.ScreenUtils
import com.telrovik.R
import com.telrovik.os.AppRuntime

class RoundRectTimer @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0, defStyleRes: Int = 0
) : View(
    context, attrs, defStyleAttr, defStyleRes
) {
    /**
     * Used both as the path's corner radius and, through strokeWidth, as the inset of the path
     * rect.
     */
    private val cornerRadius: Int = ScreenUtils.dp2px(30)
    private val strokeWidth: Int = ScreenUtils.dp2px(4)

    private var rect = RectF()
    private var progressPath = Path()
    private val roundRectPath = Path()
    private val pathMeasure: PathMeasure = PathMeasure()
    private val paint = Paint()

    private var pathLength = 0F

    private var animator: ValueAnimator? = null

    /**
     * Runs from 1.0 down to 0.0 during a run; at 0 the whole outline is drawn.
     */
    private var progress = 0F

    private var callback: Callback? = null

    var totalTime = 0L

    init {
        initPaint()
    }

    private fun updatePath() {
        // Insets the rect by the stroke width on every side. For example, with an 8 px stroke on a
        // 200x100 view the rect is (8, 8, 192, 92), so the stroke is not clipped at the view
        // edges.
        rect[strokeWidth.toFloat(), strokeWidth.toFloat(), width - strokeWidth.toFloat()] =
            (height - strokeWidth).toFloat()
        roundRectPath.reset()
        roundRectPath.addRoundRect(
            rect, cornerRadius.toFloat(), cornerRadius.toFloat(), Path.Direction.CCW
        )
        // forceClosed = true counts the closing edge in the length, so progress 0 covers the full
        // loop.
        pathMeasure.setPath(roundRectPath, true)
        // Cached so that each frame only needs getSegment, not a new measurement.
        pathLength = pathMeasure.length
    }

    private fun drawProgress(canvas: Canvas?) {
        progressPath.reset()
        // With pathLength 400 and progress 0.25, the segment runs from 100 to 400, so 300 units
        // are drawn.
        val start = pathLength * progress
        // startWithMoveTo = true starts the segment as a new contour at its start point, not
        // joined to earlier geometry.
        pathMeasure.getSegment(start, pathLength, progressPath, true)
        canvas?.drawPath(progressPath, paint)
    }

    private fun initPaint() {
        paint.style = Paint.Style.STROKE;
        paint.isAntiAlias = true;
        paint.strokeWidth = strokeWidth.toFloat();
        paint.strokeCap = Paint.Cap.ROUND
        paint.color =
            AppRuntime.getContext().getColor(R.color.record_timer_progress_color)
    }


    fun cancel() {
        animator?.cancel()
    }

    fun resume() {
        animator?.resume()
    }

    fun pause() {
        animator?.pause()
    }

    fun start(callback: Callback) {
        this.callback = callback;
        // Counts down from 1 to 0, which is why the callback reports 1 - progress as the elapsed
        // fraction.
        animator = ValueAnimator.ofFloat(1.0F, 0.0F)
        animator?.interpolator = LinearInterpolator()
        animator?.addUpdateListener {
            progress = it.animatedValue as Float
            // With totalTime 60000 and progress 0.25, this reports 45000 ms and fraction 0.75.
            this.callback?.onTimeChanged(
                (totalTime * (1.0F - progress)).toLong(), 1.0F - progress
            )
            invalidate()
        }
        // The duration must be set before start(); a totalTime of 0 makes the animation finish at
        // once.
        animator?.duration = totalTime
        animator?.start()
    }


    override fun onDraw(canvas: Canvas?) {
        drawProgress(canvas)
        super.onDraw(canvas)
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        // The path depends on width and height, so it is rebuilt after every layout pass, before
        // drawing.
        updatePath()
    }


    interface Callback {
        fun onTimeChanged(time: Long, progress: Float)
    }
}
