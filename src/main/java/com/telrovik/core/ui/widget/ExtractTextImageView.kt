/*
 * Draws an outlined box over each recognized text line on top of the displayed image and lets the
 * user tap boxes to select them. Line rectangles are in the drawable's own coordinates. onDraw
 * reads the scale and translation from the image matrix, drawLines applies them to the canvas, and
 * onTouchEvent inverts them to map a tap back. In multi-select mode a tap toggles the line in
 * selectedMap, and in single-select mode it sets selectPos.
 */
package com.telrovik.core.ui.widget

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import android.util.AttributeSet
import android.util.SparseBooleanArray
import android.view.MotionEvent

import androidx.appcompat.widget.AppCompatImageView

import com.smart.scan.lib.data.Line

class ExtractTextImageView : AppCompatImageView {
    private var singleSelect = false
    private var lineClickListener: OnLineClickListener? = null
    private var lines = ArrayList<Line>()
    /**
     * Keyed by line index; a true entry gets a filled box and is returned by getLines().
     */
    private var selectedMap = SparseBooleanArray()
    private var scaleX = 0f
    private var scaleY = 0f
    private var translateX = 0f
    private var translateY = 0f
    private var maxLineWidth = 0f
    private var bitmap: Bitmap? = null

    private lateinit var linePaint: Paint
    private var matrixValues = FloatArray(9)

    /**
     * Index of the line tapped last in single-select mode, or -1; drawLines gives it a separate
     * fill color.
     */
    var selectPos: Int = -1
        private set

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        initPaint()
    }

    fun setSingleSelect(singleSelect: Boolean) {
        this.singleSelect = singleSelect
        if (!singleSelect) {
            selectPos = -1
        }

        invalidate()
    }

    fun getLines(): List<Line> {
        val result = ArrayList<Line>()
        for (i in lines.indices) {
            if (selectedMap[i]) result.add(lines[i])
        }
        return result
    }

    fun getOriginLines(): List<Line> {
        // This is the internal list itself, so a later setLines() changes what the caller holds.
        return lines
    }

    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)
        getDrawablePosition()
        canvas?.let { drawLines(it) }
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        try {
            // Undoes the image matrix's translation and scale; rotation or skew in the matrix is
            // not taken into account.
            val x: Int = ((event.x - translateX) / scaleX).toInt()
            val y: Int = ((event.y - translateY) / scaleY).toInt()
            when (event.action) {
                MotionEvent.ACTION_DOWN -> {
                    // Returning true on down is what makes the view receive the following move and
                    // up events.
                    touchMoveCount = 0
                    super.onTouchEvent(event)
                    return true
                }
                MotionEvent.ACTION_MOVE -> touchMoveCount++
                MotionEvent.ACTION_UP -> {
                    // Too many move events means a drag, not a tap
                    if (touchMoveCount > 5) {
                        return super.onTouchEvent(event)
                    }

                    // findLineAt also updates the selection state before the listener is called
                    // with the index and the line's name.
                    val pos: Int = findLineAt(x, y)
                    if (pos>=0) {
                        lineClickListener?.onClick(pos,lines[pos].optName())
                        invalidate()
                    }
                }
            }

        } catch (e: Exception) {
            e.printStackTrace()
        }

        return super.onTouchEvent(event)
    }

    private var touchMoveCount = 0

    private fun findLineAt(x: Int, y: Int): Int {

        var pos: Int = -1
        for (i in lines.indices) {
            // Lines are checked in list order, so where boxes overlap the earliest one wins; lines
            // without a position are skipped.
            val position: RectF? = lines[i].optPosition()
            if (position == null) {
                continue
            }

            if (isPointInRect(
                    position.left,
                    position.top,
                    position.width(),
                    position.height(),
                    x.toFloat(),
                    y.toFloat()
                )
            ) {
                pos = i
                break
            }
        }

        if (pos >= 0) {
            if (singleSelect) {
                selectPos = pos
                invalidate()
            } else {
                // Toggles the hit line. In single-select mode the map is left alone, so the line's
                // fill stays as it was and only its color follows selectPos.
                selectedMap.put(pos, !selectedMap[pos])
            }
        }

        return pos
    }

    override fun setImageBitmap(bm: Bitmap?) {
        super.setImageBitmap(bm)
        this.bitmap = bm
        invalidate()
    }

    private fun initPaint() {
        linePaint = Paint(Paint.ANTI_ALIAS_FLAG)
        linePaint.setStrokeWidth(5f)
        linePaint.setColor(Color.parseColor("#525EFE"))
    }

    private fun drawLines(canvas: Canvas) {
        // Translating then scaling maps drawable coordinates to view coordinates, so the stroke
        // width of 1 is in image units and scales with the image.
        canvas.translate(translateX, translateY)
        canvas.scale(scaleX, scaleY)

        for (i in lines.indices) {
            val position: RectF? = lines[i].optPosition()
            if (position == null) {
                continue
            }
            if (position.width() > maxLineWidth) {
                maxLineWidth = position.width()
            }

            // Converting each part to Int truncates: a box at left 10.7 with width 20.6 is drawn
            // from 10 to 30.
            val width: Int = position.width().toInt()
            val height: Int = position.height().toInt()
            val left: Int = position.left.toInt()
            val top: Int = position.top.toInt()
            val rect: Rect = Rect(left, top, left + width, top + height)
            linePaint.style = Paint.Style.STROKE
            linePaint.setStrokeWidth(1f)
            linePaint.setColor(Color.parseColor("#525EFE"))
            canvas.drawRect(rect, linePaint)
            if (selectedMap[i]) {
                linePaint.style = Paint.Style.FILL
                if (selectPos == i) {
                    linePaint.setColor(Color.parseColor("#336BC839"))
                } else {
                    linePaint.setColor(Color.parseColor("#1A545EFB"))
                }
                canvas.drawRect(rect, linePaint)
            }
        }
    }

    private fun isPointInRect(
        left: Float,
        top: Float,
        width: Float,
        height: Float,
        px: Float,
        py: Float
    ): Boolean {
        // 检查点是否在矩形的边界内
        return px >= left && px <= left + width && py >= top && py <= top + height
    }

    private fun getDrawablePosition() {
        // Without a drawable, the previous scale and translation are kept.
        if (getDrawable() == null) {
            return
        }
        imageMatrix.getValues(matrixValues)
        scaleX = matrixValues[Matrix.MSCALE_X]
        scaleY = matrixValues[Matrix.MSCALE_Y]
        translateX = matrixValues[Matrix.MTRANS_X]
        translateY = matrixValues[Matrix.MTRANS_Y]
    }

    fun setLines(lines: List<Line>?) {
        this.lines.clear()
        if (lines != null && lines.isNotEmpty()) this.lines.addAll(lines)
        // Entries past the new list's size keep their old values but are never read, since every
        // lookup stays within lines.indices.
        for (i in this.lines.indices) {
            selectedMap.put(i, true)
        }

        invalidate()
    }

    fun setOnLineClickListener(listener: OnLineClickListener) {
        lineClickListener = listener
    }

    interface OnLineClickListener {
        fun onClick(position: Int, content: String?)
    }
}
