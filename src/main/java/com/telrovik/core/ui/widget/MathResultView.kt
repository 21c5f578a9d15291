/*
 * Draws grading marks on top of a displayed bitmap. setData sorts items by their item tag into a
 * right list and an error list, and setImageBitmap records the source bitmap. onDraw paints the
 * image first and then runs drawMarks. drawMarks computes one scale from the view and bitmap
 * sizes, and each helper maps an item's box from bitmap pixels into view coordinates. Right items
 * get the check icon and error items get a red stroked rectangle. The count getters report the
 * list sizes from the last setData.
 */
package com.telrovik.core.ui.widget

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView
import com.telrovik.R
import com.smart.scan.lib.data.homework.math.Item

class MathResultView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AppCompatImageView(context, attrs, defStyleAttr) {

    companion object {
        const val NO_TAG = "NO"
        const val YES_TAG = "YES"
        const val EMPTY_TAG = "EMPTY"
    }

    private var sourceBitmap: Bitmap? = null
    private var checkBitmap: Bitmap? = null
    private lateinit var rightPaint: Paint
    private lateinit var errorPaint: Paint

    private val rightItems = ArrayList<Item>()
    private val errorItems = ArrayList<Item>()

    init {
        initPaints()
    }


    private fun drawErrorItem(
        canvas: Canvas,
        bitmapWidth: Int,
        bitmapHeight: Int,
        item: Item,
        rect: RectF,
        scale: Float
    ) {
        // Offset that centres the scaled bitmap in the view, clamped at 0; e.g. a view 1000 wide,
        // a bitmap 500 wide and scale 1.5 give (1000 - 750) / 2 = 125.
        val xStart = maxOf((width.toFloat() - bitmapWidth.toFloat() * scale) / 2f, 0.0f)
        val yStart = maxOf((height.toFloat() - bitmapHeight.toFloat() * scale) / 2f, 0.0f)
        val bitmapPicWidth = item.itemCoord!!.width * scale
        val bitmapPicHeight = item.itemCoord!!.height * scale
        // The box is scaled and then shifted by the centring offset; an item whose itemCoord is
        // null throws here.
        rect.left = item.itemCoord!!.x.toFloat() * scale + xStart
        rect.top = item.itemCoord!!.y.toFloat() * scale + yStart
        val left = rect.top
        rect.right = rect.left + bitmapPicWidth
        rect.bottom = left + bitmapPicHeight
        canvas.drawRect(rect, errorPaint)
    }

    private fun drawMarks(canvas: Canvas) {
        // With no bitmap set there is nothing to map coordinates against, so no marks are drawn.
        val bitmap = sourceBitmap ?: return
        val bounds = Rect().apply { getDrawingRect(this) }
        val canvasWidth = bounds.width()
        val canvasHeight = bounds.height()
        val bitmapWidth = bitmap.width
        val bitmapHeight = bitmap.height
        // The smaller ratio keeps the whole bitmap inside the view; e.g. a view 1000x800 and a
        // bitmap 500x800 give min(2.0, 1.0) = 1.0.
        val scale = minOf(
            canvasWidth.toFloat() / bitmapWidth.toFloat(),
            canvasHeight.toFloat() / bitmapHeight.toFloat()
        )

        for (item in rightItems) {
            drawRightItem(canvas, bitmapWidth, bitmapHeight, item, checkBitmap, scale)
        }
        // One RectF is shared by all error items, and each drawErrorItem call overwrites all four
        // of its sides.
        val rect = RectF()
        for (item in errorItems) {
            drawErrorItem(canvas, bitmapWidth, bitmapHeight, item, rect, scale)
        }
    }

    private fun drawRightItem(
        canvas: Canvas,
        bitmapWidth: Int,
        bitmapHeight: Int,
        item: Item,
        bitmap: Bitmap?,
        scale: Float
    ) {
        val xStart = maxOf((width.toFloat() - bitmapWidth.toFloat() * scale) / 2f, 0.0f)
        val yStart = maxOf((height.toFloat() - bitmapHeight.toFloat() * scale) / 2f, 0.0f)
        val bitmapPicWidth = item.itemCoord!!.width * scale
        // Same mapping as for error items; the icon's left edge is put at the box's right edge,
        // with its top aligned to the box top.
        val left = item.itemCoord!!.x.toFloat() * scale + xStart
        val top = item.itemCoord!!.y.toFloat() * scale + yStart
        val right = left + bitmapPicWidth
        // Requires checkBitmap, decoded in initPaints, to be non-null.
        canvas.drawBitmap(bitmap!!, right, top, rightPaint)
    }

    private fun initPaints() {
        rightPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = Color.parseColor("#FFFFEB3B")
        }
        rightPaint.style = Paint.Style.STROKE
        rightPaint.strokeWidth = 8.0f
        errorPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = Color.parseColor("#FFFF0000")
        }
        errorPaint.style = Paint.Style.STROKE
        errorPaint.strokeWidth = 2.0f
        // Decoded once at construction and drawn for every right item.
        checkBitmap = BitmapFactory.decodeResource(context.resources, R.drawable.icon_math_check)
    }

    public fun getErrorENum(): Int {
        return errorItems.size
    }

    public fun getRightNum(): Int {
        return rightItems.size
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        drawMarks(canvas)
    }

    /**
     * Replaces both lists. YES items count as right, while NO and EMPTY items count as errors.
     * Null items and any other tag are dropped, and a null or empty list leaves both counts at 0.
     */
    fun setData(list: List<Item>?) {
        rightItems.clear()
        errorItems.clear()
        if (!list.isNullOrEmpty()) {
            for (itemV2 in list) {
                if (itemV2 != null) {
                    if (itemV2.item == YES_TAG) {
                        rightItems.add(itemV2)
                    } else if (itemV2.item == EMPTY_TAG || itemV2.item == NO_TAG) {
                        errorItems.add(itemV2)
                    }
                }
            }
        }
        // Requests a redraw so onDraw repaints the marks from the new lists.
        invalidate()
    }

    override fun setImageBitmap(bitmap: Bitmap?) {
        // Stored before the super call so that later drawMarks calls measure against this bitmap.
        sourceBitmap = bitmap
        super.setImageBitmap(bitmap)
        invalidate()
    }
}
