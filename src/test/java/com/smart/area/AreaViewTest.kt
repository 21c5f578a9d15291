/*
 * Tests the polygon area tool on a 200 × 200 photo shown at its own size, so view pixels and image
 * pixels match. Taps draw a shape corner by corner, a tap back near the first corner closes it,
 * and a tap near an edge picks that edge. applyScale then gives the picked edge a real length,
 * from which the area follows. The listener counts goResult calls and keeps the first three
 * characters of each step message. Undo, advance, reset and the length dialog are covered too.
 */
package com.smart.area

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.lib.base.util.AppConfig
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class AreaViewTest {
    /**
     * Step messages the view has reported, trimmed to their first three characters.
     */
    private val steps = mutableListOf<String>()
    /**
     * Number of goResult calls.
     */
    private var results = 0

    /** A 200 x 200 photo shown at its own size, drawn once so the view knows where it sits. */
    private fun photoView(): AreaView {
        val view = AreaView(RuntimeEnvironment.getApplication())
        view.setImageBitmap(Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888))
        val spec = View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY)
        view.measure(spec, spec)
        view.layout(0, 0, 200, 200)
        view.draw(Canvas(Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888)))
        view.setLineClickListener(object : AreaView.LineClickListener {
            override fun setLineWidth() = Unit
            override fun canvasPoint() = Unit
            override fun goResult() { results++ }
            override fun getStep(step: String) { steps.add(step.substring(0, 3)) }
        })
        return view
    }

    private fun AreaView.tap(x: Float, y: Float) {
        val event = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0)
        onTouchEvent(event)
        // Recycles the event because MotionEvent.obtain takes it from a shared pool.
        event.recycle()
    }

    /** Draws the 100 x 50 px rectangle (20,20)-(120,70) and closes it on its first corner. */
    private fun AreaView.drawRectangle() {
        tap(20f, 20f)
        tap(120f, 20f)
        tap(120f, 70f)
        tap(20f, 70f)
        // The closing tap is 2 px right of and 1 px below the first corner, so a tap need not hit
        // a corner exactly to close the shape.
        tap(22f, 21f)
    }

    @Test
    fun areaOfADrawnRectangleFollowsTheLengthOfOneEdge() {
        val view = photoView()
        view.drawRectangle()
        // the top edge, 100 px, is 10 cm long: 0.1 cm a pixel, so 100 x 50 px is 50 cm²
        view.tap(70f, 24f)
        view.applyScale(10f, "cm")

        assertEquals("50.00cm²", view.getArea())
        // Drawing, closing and picking the edge together report three steps and call goResult
        // once.
        assertEquals(listOf("步骤1", "步骤2", "步骤3"), steps)
        assertEquals(1, results)
        // checkReady holds only once the shape is closed and an edge has a length.
        assertTrue(view.checkReady())
        val bitmap = view.getBitmap()
        assertEquals(200, bitmap.width)
        assertEquals(200, bitmap.height)
    }

    @Test
    fun undoReopensTheShapeAndRedoClosesItAgain() {
        AppConfig.application = RuntimeEnvironment.getApplication()
        val view = photoView()
        assertFalse(view.checkReady())
        view.drawRectangle()
        view.applyScale(10f, "cm")
        assertFalse("no edge picked yet", view.checkReady())

        // The first undo reopens the closed shape so corners can be added again, and the second
        // undo removes a corner. The two advances then restore the corner and the closing, after
        // which no point can be added.
        view.undo()
        assertTrue(view.canAddPoint())
        view.undo()
        view.advance()
        view.advance()
        assertFalse(view.canAddPoint())
        assertEquals("步骤2", steps.last())
        // (119,45) lies on the right edge, which runs 50 px from (120,20) to (120,70). 5 m over 50
        // px is 0.1 m a pixel, so 100 × 50 px gives 10 m × 5 m = 50 m².
        view.tap(119f, 45f)
        view.applyScale(5f, "m")
        assertEquals("50.00m²", view.getArea())

        view.reset()
        assertFalse(view.hasPoints())
        // With no points, checkReady shows a toast, and idling the main looper lets the toast post
        // before its text is read.
        view.checkReady()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("请先用手指划出闭合的多边形", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun closingAgainAfterUndoingAMeasuredCornerAsksForANewLength() {
        AppConfig.application = RuntimeEnvironment.getApplication()
        val view = photoView()
        view.drawRectangle()
        view.tap(70f, 24f)
        view.applyScale(10f, "cm")

        view.undo()
        view.undo()
        view.tap(22f, 21f)
        view.draw(Canvas(Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888)))
        // After two undos and a new close, the earlier length no longer counts, so checkReady
        // fails until an edge is measured again.
        assertFalse(view.checkReady())
    }

    @Test
    fun dialogHandsBackThePositiveLengthAndThePickedUnit() {
        AppConfig.application = RuntimeEnvironment.getApplication()
        // The dialog needs a real activity window to show in.
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        var picked: Pair<Float, String>? = null
        val dialog = AreaDialog(activity)
        dialog.setClickedListener(object : AreaDialog.AreaDialogClickedListener {
            override fun onPositiveButtonClicked(value: Float, unit: String) { picked = value to unit }
        })
        dialog.show()
        val input = dialog.findViewById<EditText>(R.id.et_input_width)
        val positive = dialog.findViewById<TextView>(R.id.tv_positive_button)

        input.setText("0")
        // A length of 0 is refused: the listener is not called, and a toast explains why.
        positive.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertNull(picked)
        assertEquals("输入的数值不能为0", ShadowToast.getTextOfLatestToast())

        dialog.findViewById<TextView>(R.id.tv_unit_result).performClick()
        // The unit choices appear in a popup whose content is a RecyclerView. It has to be
        // measured and laid out by hand before its rows exist as children.
        val list = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView as RecyclerView
        list.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED)
        list.layout(0, 0, 300, list.measuredHeight)
        // The third row holds the metre unit.
        list.getChildAt(2).performClick()
        assertEquals("米(m)", dialog.findViewById<TextView>(R.id.tv_unit_result).text.toString())

        input.setText("2.5")
        positive.performClick()
        // The listener gets the parsed float with the unit code rather than its label, and the
        // dialog closes.
        assertEquals(2.5f to "m", picked)
        assertFalse(dialog.isShowing)
    }
}
