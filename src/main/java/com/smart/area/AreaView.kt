/*
 * Lets the user tap the vertices of a polygon over a displayed image, close it by tapping near the
 * first vertex, then select an edge so that applyScale can derive every edge length and the
 * enclosed area from it. ACTION_DOWN touches append points or pick an edge. onDraw rebuilds the
 * outline, fill, handles and labels each frame from the shared points, edgeLengths, area and
 * closed state, and refreshes the image offsets that touch hit-testing relies on. undo and advance
 * step backward and forward through anchorPoints. Progress reaches a LineClickListener through
 * hint strings and callbacks.
 */
package com.smart.area

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.PaintFlagsDrawFilter
import android.graphics.Path
import android.graphics.PathMeasure
import android.graphics.PointF
import android.graphics.Rect
import android.util.AttributeSet
import android.view.MotionEvent

import androidx.appcompat.widget.AppCompatImageView

import com.lib.base.compat.ToastCompat
import com.lib.base.util.ScreenUtils

import kotlin.math.abs
import kotlin.math.roundToInt

class AreaView : AppCompatImageView {

    private var lineClickListener: LineClickListener? = null

    private lateinit var path: Path
    private lateinit var linePaint: Paint
    private lateinit var fillPaint: Paint
    private lateinit var outerCirclePaint: Paint
    private lateinit var innerCirclePaint: Paint
    private lateinit var lineTextPaint: Paint
    private lateinit var areaTextPaint: Paint

    /**
     * Set in initPaints from ScreenUtils.dp2px(1f), and used as the multiplier for touch
     * tolerances, handle radii and label offsets.
     */
    private var density = 1
    /**
     * Index of the tapped edge, or -1 for none; edge i runs from points[i] to points[i + 1], and
     * the last edge wraps to points[0].
     */
    private var selectedIndex = -1
    private var area = 0f
    private var touchX = 0f
    private var touchY = 0f
    /**
     * Image-matrix scale factors and centering offsets, refreshed by updateDrawablePosition on
     * every onDraw; they stay 0 until the first draw with a drawable.
     */
    private var scaleX = 0f
    private var scaleY = 0f
    private var unit = ""
    private var offsetX = 0
    private var offsetY = 0
    private var drawnWidth = 0
    private var drawnHeight = 0

    /**
     * closed toggles through undo and advance; closable is set once the first tap closes the
     * polygon and stays set until reset.
     */
    private var closed = false
    private var closable = false
    private var lineSelected = false
    private val points = mutableListOf<PointF>()
    /**
     * Real lengths of each edge, in the same order as the edges, filled only by applyScale.
     */
    private val edgeLengths = mutableListOf<Float>()
    // History of placed points, used to restore points removed by undo
    private val anchorPoints = mutableListOf<PointF>()
    private var sourceBitmap: Bitmap? = null
    private val matrixValues = FloatArray(9)

    /**
     * Assigned to the canvas in onDraw so lines and the bitmap are drawn anti-aliased and
     * filtered.
     */
    private val drawFilter = PaintFlagsDrawFilter(
        0,
        Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG
    )

    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        initPaints()
    }

    /**
     * Two decimals followed by the unit, e.g. 3.14159 with "m" gives "3.14m"; String.format uses
     * the default locale, so the decimal separator may be a comma.
     */
    private fun formatLength(value: Float): String = "%.2f".format(value) + unit

    /**
     * Builds the edge as a path from its end point back to its start and centres the label on its
     * midpoint; e.g. a 200 px edge with 61 px wide text gives startX 100 - 30 = 70, since the
     * width is halved as an integer. The negative vertical offset lifts the text 4 density units
     * off the line.
     */
    private fun drawEdgeLabel(canvas: Canvas, label: String, index: Int) {
        val textBounds = Rect()
        lineTextPaint.getTextBounds(label, 0, label.length, textBounds)

        val p1 = points[index]
        val p2 = if (index == points.size - 1) points[0] else points[index + 1]

        val line = Path()
        line.moveTo(p2.x, p2.y)
        line.lineTo(p1.x, p1.y)

        val halfLength = PathMeasure(line, false).length / 2f
        val startX = halfLength - textBounds.width() / 2
        val offset = -4 * density

        canvas.drawTextOnPath(label, line, startX.toFloat(), offset.toFloat(), lineTextPaint)
    }

    /**
     * Centres the text on the polygon centroid; half the text height is added to y because
     * drawText takes the baseline.
     */
    private fun drawAreaLabel(canvas: Canvas, label: String) {
        val center = computeCentroid(points)
        val bounds = Rect()
        areaTextPaint.getTextBounds(label, 0, label.length, bounds)

        val x = center.x - bounds.width() / 2
        val y = center.y + bounds.height() / 2
        canvas.drawText(label, x, y, areaTextPaint)
    }

    /**
     * Shoelace centroid: each term's sign flips with vertex order, but dividing by the same signed
     * sum cancels it. For the unit square (0,0),(1,0),(1,1),(0,1), cx and cy both sum to -0.5 and
     * signedArea to -1, giving (0.5, 0.5).
     */
    private fun computeCentroid(points: List<PointF>): PointF {
        var signedArea = 0f
        var cx = 0f
        var cy = 0f

        for (i in points.indices) {
            val current = points[i]
            val next = points[(i + 1) % points.size]
            val cross = (next.x * current.y - next.y * current.x) / 2f
            signedArea += cross
            cx += (next.x + current.x) * cross / 3f
            cy += (next.y + current.y) * cross / 3f
        }

        return PointF(cx / signedArea, cy / signedArea)
    }

    /**
     * Hit-tests each edge's bounding box and returns the first matching index, or -1. Tolerance is
     * only added on an axis where the edge is nearly flat, so a diagonal edge matches only inside
     * its exact box. With density 3, an edge (100,100)-(110,400) gets 30 px on both axes, so it
     * accepts x in (70, 140) and y in (70, 430).
     */
    private fun findEdgeAt(clickX: Float, clickY: Float): Int {
        for (i in points.indices) {
            val start = points[i]
            val end = if (i == points.size - 1) points[0] else points[i + 1]

            val xTolerance = if (abs(start.x - end.x) < 10 * density) (10 * density).toFloat() else 0f
            val inXRange = if (start.x < end.x) {
                clickX > start.x - xTolerance && clickX < end.x + xTolerance
            } else {
                clickX > end.x - xTolerance && clickX < start.x + xTolerance
            }

            // Falls back to the horizontal tolerance when the edge is not near-horizontal
            val yTolerance = if (abs(start.y - end.y) < 10 * density) (10 * density).toFloat() else xTolerance
            val inYRange = if (start.y < end.y) {
                clickY > start.y - yTolerance && clickY < end.y + yTolerance
            } else {
                clickY > end.y - yTolerance && clickY < start.y + yTolerance
            }

            if (inXRange && inYRange) {
                return i
            }
        }
        return -1
    }

    /**
     * Needs at least three points before closing is possible, so a closed shape always has an
     * area. With density 3, a tap at (20,20) against a first point at (0,0) gives 800 <= 900 and
     * counts as near.
     */
    private fun isNearFirstPoint(x: Float, y: Float): Boolean {
        val threshold = 10 * density.toFloat()
        if (points.size <= 2) return false

        val first = points[0]
        val dx = abs(x - first.x)
        val dy = abs(y - first.y)
        return dx * dx + dy * dy <= threshold * threshold
    }

    private fun initPaints() {
        density = ScreenUtils.dp2px(1f)

        linePaint = Paint().apply {
            strokeWidth = 6f
            color = Color.parseColor("#3A82F9")
            style = Paint.Style.FILL
        }

        fillPaint = Paint().apply {
            color = Color.parseColor("#3A82F9")
            style = Paint.Style.FILL
            alpha = 150
        }

        outerCirclePaint = Paint().apply {
            strokeWidth = 6f
            color = Color.parseColor("#FF0000")
            style = Paint.Style.FILL
            isAntiAlias = true
        }

        innerCirclePaint = Paint().apply {
            strokeWidth = 6f
            color = Color.parseColor("#FFFFFF")
            style = Paint.Style.FILL
            isAntiAlias = true
        }

        lineTextPaint = Paint().apply {
            color = Color.parseColor("#FFFFFF")
            textSize = ScreenUtils.dp2px(14f).toFloat()
        }

        areaTextPaint = Paint().apply {
            color = Color.parseColor("#FBC01A")
            textSize = ScreenUtils.dp2px(30f).toFloat()
        }

        path = Path()
    }

    /**
     * Reads only the scale from imageMatrix and treats the image as centred in the view; the
     * resulting offsets bound touch input and crop getBitmap.
     */
    private fun updateDrawablePosition() {
        val drawable = drawable ?: return
        imageMatrix.getValues(matrixValues)
        scaleX = matrixValues[Matrix.MSCALE_X]
        scaleY = matrixValues[Matrix.MSCALE_Y]
        drawnWidth = (drawable.intrinsicWidth * scaleX).roundToInt()
        drawnHeight = (drawable.intrinsicHeight * scaleY).roundToInt()
        offsetX = (width - drawnWidth) / 2
        offsetY = (height - drawnHeight) / 2
    }

    /**
     * Same format as formatLength with a squared sign appended, e.g. area 12.5 with "m" gives
     * "12.50m²".
     */
    private fun getFormattedAreaString(): String = "%.2f".format(area) + unit + "²"

    /**
     * The first undo on a closed polygon only reopens it and keeps all points; later undos drop
     * the last point and clear the scaled lengths and area. anchorPoints is left intact so advance
     * can restore the dropped points.
     */
    fun undo() {
        if (points.size > 0) {
            if (closable && closed) {
                closed = false
            } else {
                points.removeAt(points.size - 1)
                edgeLengths.clear()
                area = 0f
            }
            invalidate()
        }
        if (closed) {
            lineClickListener?.getStep(stepTwoHint)
        } else {
            lineClickListener?.getStep(stepOneHint)
        }
    }

    /**
     * Checks in order for no points, an open polygon and a missing area, showing a toast and
     * returning false at the first that applies.
     */
    fun checkReady(): Boolean {
        if (!closed) {
            if (points.size == 0) {
                ToastCompat.showShortToast("请先用手指划出闭合的多边形")
                return false
            }
            ToastCompat.showShortToast("请用手指连接第一个点和最后一个点让多边形闭合")
            return false
        }
        if (area == 0f) {
            ToastCompat.showShortToast("请点击多边形的任意一边，输入实际边长")
            return false
        }
        return true
    }

    /**
     * Clears the redo history and the unit too, returning the view to its step-one state.
     */
    fun reset() {
        points.clear()
        anchorPoints.clear()
        closed = false
        closable = false
        selectedIndex = -1
        lineSelected = false
        area = 0f
        unit = ""
        edgeLengths.clear()
        lineClickListener?.getStep(stepOneHint)
        invalidate()
    }

    fun hasPoints(): Boolean = points.size > 0

    /**
     * Redo step. The close check runs before a point is restored, so with 4 anchors and 3 points
     * the first call re-adds the fourth point and only a second call closes the shape. If it
     * closes with an area already set, goResult fires again.
     */
    fun advance() {
        if (closable && !closed && points.size == anchorPoints.size) {
            closed = true
        }
        if (points.size < anchorPoints.size) {
            points.add(anchorPoints[points.size])
        }
        invalidate()
        if (closed) {
            lineClickListener?.getStep(stepTwoHint)
            if (area > 0f) {
                lineClickListener?.goResult()
            }
        } else {
            lineClickListener?.getStep(stepOneHint)
        }
    }

    /**
     * True exactly when advance would change the polygon: re-closing or restoring a point after it
     * was once closed, otherwise only while anchors remain to restore.
     */
    fun canAddPoint(): Boolean = when {
        closable -> !closed
        points.size >= anchorPoints.size -> false
        else -> true
    }

    /**
     * The unit is stored even when no edge is selected. selectedIndex survives the 500 ms
     * highlight timeout, so this can run after the highlight fades. Each edge length comes from
     * scale() with the selected edge as the base, and the area from polygonArea with the first
     * edge's length. The selection is cleared afterwards, so calling again only updates the unit.
     */
    fun applyScale(scale: Float, unit: String) {
        this.unit = unit
        if (!closed || selectedIndex == -1) {
            return
        }

        val start = points[selectedIndex]
        val end = if (selectedIndex == points.size - 1) points[0] else points[selectedIndex + 1]
        edgeLengths.clear()

        for (i in points.indices) {
            val currentStart = points[i]
            val currentEnd = if (i == points.size - 1) points[0] else points[i + 1]
            val customBase = floatArrayOf(start.x, start.y, end.x, end.y)
            val customCurrent = floatArrayOf(currentStart.x, currentStart.y, currentEnd.x, currentEnd.y)
            edgeLengths.add(scale(customBase, scale, customCurrent))
        }

        if (edgeLengths.size > 0) {
            area = polygonArea(points, edgeLengths[0])
        }

        lineSelected = false
        selectedIndex = -1
        invalidate()
        if (area > 0f) {
            lineClickListener?.getStep(stepThreeHint)
            lineClickListener?.goResult()
        }
    }

    fun getArea(): String = getFormattedAreaString()

    /**
     * Needs a prior onDraw with a drawable so that scaleX and scaleY are non-zero, since
     * Bitmap.createBitmap rejects zero sizes. Renders the whole view over white into a bitmap
     * reaching the image's bottom-right corner, then copies just the image region into the result.
     */
    fun getBitmap(): Bitmap {
        val sourceWidth = sourceBitmap?.width ?: width
        val sourceHeight = sourceBitmap?.height ?: height

        val snapshot = Bitmap.createBitmap(
            (sourceWidth * scaleX).toInt() + offsetX,
            (sourceHeight * scaleY).toInt() + offsetY,
            Bitmap.Config.ARGB_8888
        )
        Canvas(snapshot).apply {
            drawColor(Color.WHITE)
        }.also { canvas ->
            draw(canvas)
            canvas.save()
        }

        val result = Bitmap.createBitmap(
            (sourceWidth * scaleX).toInt(),
            (sourceHeight * scaleY).toInt(),
            Bitmap.Config.ARGB_8888
        )
        Canvas(result).apply {
            drawBitmap(
                snapshot,
                Rect(offsetX, offsetY, offsetX + (sourceWidth * scaleX).toInt(), offsetY + (sourceHeight * scaleY).toInt()),
                Rect(0, 0, (sourceWidth * scaleX).toInt(), (sourceHeight * scaleY).toInt()),
                null
            )
            save()
        }.restore()

        return result
    }

    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)
        canvas ?: return

        // The fill path is rebuilt from points on every frame, and the line colour is reset
        // because an edge highlight changes it.
        path.rewind()
        updateDrawablePosition()
        canvas.drawFilter = drawFilter
        linePaint.color = Color.parseColor("#3A82F9")

        for (i in points.indices) {
            val start = points[i]

            if (points.size > 1) {
                // The wrap-around edge from the last point to the first is drawn only once the
                // polygon is closed.
                if (i == points.size - 1) {
                    if (closed) {
                        val end = points[0]
                        canvas.drawLine(start.x, start.y, end.x, end.y, linePaint)
                    }
                } else {
                    val end = points[i + 1]
                    canvas.drawLine(start.x, start.y, end.x, end.y, linePaint)
                }
            }

            // Vertex handles are shown only while editing; a red ring drawn under a slightly
            // smaller white disc.
            if (!closed) {
                canvas.drawCircle(start.x, start.y, 5f * density, outerCirclePaint)
                canvas.drawCircle(start.x, start.y, 4.5f * density, innerCirclePaint)
            }

            if (path.isEmpty) {
                path.moveTo(start.x, start.y)
            } else {
                path.lineTo(start.x, start.y)
            }
        }

        if (closed) {
            path.close()
            canvas.drawPath(path, fillPaint)

            if (lineSelected) {
                val start = points[selectedIndex]
                val end = if (selectedIndex == points.size - 1) points[0] else points[selectedIndex + 1]
                linePaint.color = Color.parseColor("#FBC01A")
                canvas.drawLine(start.x, start.y, end.x, end.y, linePaint)
            }

            // Labels appear only after applyScale has filled edgeLengths, one per edge index.
            for (i in edgeLengths.indices) {
                drawEdgeLabel(canvas, formatLength(edgeLengths[i]), i)
            }

            if (area != 0f) {
                drawAreaLabel(canvas, getFormattedAreaString())
            }
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent?): Boolean {
        // Only ACTION_DOWN inside the drawn image region has an effect, using the offsets from the
        // last onDraw.
        if (event != null && event.action == MotionEvent.ACTION_DOWN) {
            touchX = event.x
            touchY = event.y

            if (touchX >= offsetX
                && touchY >= offsetY
                && touchX <= offsetX + drawnWidth
                && touchY <= offsetY + drawnHeight
            ) {
                if (!closed) {
                    if (isNearFirstPoint(touchX, touchY)) {
                        closed = true
                        closable = true
                        lineClickListener?.getStep(stepTwoHint)
                    } else {
                        // After undo, points is shorter than the history; a new tap replaces the
                        // history with the current points, so the undone points can no longer be
                        // restored.
                        if (points.size != anchorPoints.size) {
                            anchorPoints.clear()
                            anchorPoints.addAll(points)
                        }
                        points.add(PointF(touchX, touchY))
                        anchorPoints.add(PointF(touchX, touchY))
                        lineClickListener?.canvasPoint()
                    }
                } else {
                    selectedIndex = findEdgeAt(touchX, touchY)
                    if (selectedIndex == -1) {
                        lineSelected = false
                    } else {
                        lineSelected = true
                        lineClickListener?.setLineWidth()
                    }

                    // The edge highlight fades after 500 ms, but selectedIndex is kept for
                    // applyScale.
                    postDelayed({
                        lineSelected = false
                        invalidate()
                    }, 500L)
                }
                invalidate()
                return super.onTouchEvent(event)
            }
            // Touches outside the displayed image are consumed without effect
            return true
        }
        return super.onTouchEvent(event)
    }

    override fun setImageBitmap(bitmap: Bitmap?) {
        super.setImageBitmap(bitmap)
        // Stored so that getBitmap sizes its output from the bitmap rather than from the view.
        sourceBitmap = bitmap
        invalidate()
    }

    fun setLineClickListener(listener: LineClickListener?) {
        lineClickListener = listener
        // Sends the step-one hint at once, so the listener starts in sync.
        listener?.getStep(stepOneHint)
    }

    /**
     * canvasPoint fires for each placed point, setLineWidth when an edge is tapped, goResult once
     * an area exists, and getStep with the current hint.
     */
    interface LineClickListener {
        fun setLineWidth()
        fun canvasPoint()
        fun goResult()
        fun getStep(step: String)
    }

    /**
     * Hint texts passed to getStep for the drawing, edge-selection and result stages.
     */
    companion object {
        private val stepOneHint = "步骤1：用手指在图片上点击绘制出闭合的多边形"
        private val stepTwoHint = "步骤2：请点击多边形的任意一边，输入实际边长"
        private val stepThreeHint = "步骤3：计算面积"
    }
}
