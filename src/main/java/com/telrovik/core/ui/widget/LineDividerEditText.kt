/*
 * An edit text that draws a dashed horizontal divider under each text line except the last. The
 * colour, stroke width, dash length and gap length are read once from styled attributes at
 * construction and kept in one paint. Selection changes are forwarded to an optional listener.
 */
package com.telrovik.core.ui.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.DashPathEffect
import android.graphics.Paint
import android.graphics.Rect
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatEditText
import com.telrovik.R

class LineDividerEditText @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : AppCompatEditText(context, attrs, defStyleAttr) {
    private var lineColor = 0
    private var dividerWidth = 0
    private var dashLength = 0
    private var gapLength = 0
    private lateinit var linePaint: Paint
    private lateinit var rect: Rect
    private var selectionListener: OnSelectionChangeListener? = null

    init {
        initAttrs(attrs, defStyleAttr)
    }

    private fun initAttrs(attributeSet: AttributeSet?, i: Int) {
        val typedArray = context.obtainStyledAttributes(attributeSet, R.styleable.LineDividerEditText, i, 0)
        // Attribute indices within R.styleable.LineDividerEditText
        lineColor = typedArray.getColor(0, 0)
        dividerWidth = typedArray.getDimensionPixelSize(3, 0)
        dashLength = typedArray.getDimensionPixelSize(2, 0)
        gapLength = typedArray.getDimensionPixelSize(1, 0)
        typedArray.recycle()
        this.rect = Rect()
        linePaint = Paint(1)
        linePaint.color = lineColor
        linePaint.style = Paint.Style.STROKE
        linePaint.strokeWidth = dividerWidth.toFloat()
        // The dash array is the on length, then the off length, starting at phase zero.
        linePaint.pathEffect = DashPathEffect(floatArrayOf(dashLength.toFloat(), gapLength.toFloat()), 0f)
    }

    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)
        // No divider is drawn when the dash length or the width is zero.
        if (dashLength > 0 && dividerWidth > 0 && canvas != null) {
            // Subtracting one leaves the last line without a divider, so single-line text draws
            // nothing.
            val lineCount = lineCount - 1
            for (i in 0 until lineCount) {
                getLineBounds(i, rect)
                val left = rect.left.toFloat()
                // The y value is the line's bottom minus half the extra line spacing minus half
                // the stroke width, using integer halving. For example, a bottom of 100, spacing
                // of 8 and width of 3 give 100 - 4 - 1 = 95. Both ends use the same y, so the line
                // is horizontal.
                val bottom = rect.bottom.toFloat() - (lineSpacingExtra / 2.0f) - ((dividerWidth / 2).toFloat())
                val right = rect.right.toFloat()
                val bottom2 = rect.bottom.toFloat() - (lineSpacingExtra / 2.0f) - ((dividerWidth / 2).toFloat())
                canvas.drawLine(left, bottom, right, bottom2, linePaint)
            }
        }
    }

    fun setOnSelectionChangeListener(listener: OnSelectionChangeListener?) {
        this.selectionListener = listener
    }

    override fun onSelectionChanged(start: Int, end: Int) {
        // The base handling runs first. With no listener set, nothing more happens.
        super.onSelectionChanged(start, end)
        val onSelectionChangeListener = this.selectionListener
        onSelectionChangeListener?.onChange(start, end)
    }


    interface OnSelectionChangeListener {
        fun onChange(start: Int, end: Int)
    }
}
