/*
 * Drives the app's tool screens under Robolectric and checks each one through its visible views
 * and the intents it starts. Two shadows replace hardware. LoudMicrophone makes the recorder
 * report the same level on every poll. SheetCamera hands the bytes held in its companion field to
 * any JPEG callback, so a test must fill SheetCamera.picture before the shutter is pressed. Tests
 * that cross screens read the intent recorded as started, build the next activity from it, and
 * poll the main looper with idleUntil because results arrive after the click rather than within
 * it.
 */
package com.telrovik.core.ui

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.hardware.Camera
import android.graphics.Color
import android.media.MediaRecorder
import android.net.Uri
import android.view.MotionEvent
import android.widget.EditText
import android.widget.TextView
import com.telrovik.R
import com.telrovik.core.bean.FeatureEntryData
import com.smart.area.AreaView
import com.telrovik.core.dao.RecordEntity
import com.telrovik.core.dao.insertEntity
import com.telrovik.core.ui.activity.AreaCalcActivity
import com.telrovik.core.ui.activity.AreaResultActivity
import com.telrovik.core.ui.activity.CropActivity
import com.telrovik.core.ui.activity.ImagePickActivity
import com.telrovik.core.ui.activity.NoiseCalcActivity
import com.telrovik.core.ui.activity.RelationToolActivity
import com.telrovik.core.ui.activity.ScanCameraBaseActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowCamera
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaRecorder
import java.io.File
import java.io.FileOutputStream

/** The microphone of the host: a steady level of 1000 (60 dB). */
@Implements(MediaRecorder::class)
class LoudMicrophone : ShadowMediaRecorder() {
    /**
     * Every poll of the recorder's level gets this same value, so the level the noise page derives
     * is fixed and its text can be compared exactly.
     */
    @Implementation
    protected fun getMaxAmplitude(): Int = 1000
}

/** The device's camera giving a set JPEG (the host's camera gives an empty one). */
@Implements(Camera::class)
class SheetCamera : ShadowCamera() {
    /**
     * Only the JPEG callback is called, at once and with a null Camera; the shutter and raw
     * callbacks are dropped.
     */
    @Implementation
    override fun takePicture(shutter: Camera.ShutterCallback?, raw: Camera.PictureCallback?, jpeg: Camera.PictureCallback?) {
        jpeg?.onPictureTaken(picture, null)
    }

    companion object {
        /**
         * Shared by every test in the process and empty at first; it keeps whatever the last test
         * assigned.
         */
        var picture = ByteArray(0)
    }
}

/** The tool screens and the picture's way to the crop page, each through its own screen. */
@RunWith(RobolectricTestRunner::class)
class ToolScreensTest {

    /**
     * The Application Robolectric creates for the running test; permissions are granted and
     * started intents are read through its shadow.
     */
    private val app = RuntimeEnvironment.getApplication()

    /** Leaves the double-tap guard open for the next test's taps. */
    @After
    fun closeDown() = openTapGuard()

    /** A dark picture with a light sheet from (40,50) to (160,230). */
    private fun sheetPicture(): Bitmap {
        val w = 200
        val h = 300
        // Index i is column i % w and row i / w, so for w = 200 the index 10040 is (40,50), the
        // sheet's top-left corner. The sheet is 160 − 40 = 120 pixels wide and 230 − 50 = 180
        // tall, the size the crop test expects back.
        val px = IntArray(w * h) { i -> if (i % w in 40 until 160 && i / w in 50 until 230) Color.WHITE else Color.rgb(30, 30, 30) }
        return Bitmap.createBitmap(px, w, h, Bitmap.Config.ARGB_8888)
    }

    @Test
    fun kinshipCalculatorNamesTheRelativeAndSaysWhenNoneIsFound() {
        // setup() brings the activity to resumed, so its keypad listeners are in place before any
        // key is clicked.
        val activity = Robolectric.buildActivity(RelationToolActivity::class.java).setup().get()
        val output = activity.findViewById<TextView>(R.id.tv_output)
        // Clicks the keys in the order given, building a chain of relations that the equals key
        // then resolves.
        fun keys(vararg ids: Int) = ids.forEach { activity.findViewById<android.view.View>(it).performClick() }

        // Equals with no relation entered still produces the fallback text rather than leaving the
        // output empty.
        keys(R.id.tv_equal)
        assertEquals("关系有点远哦~", output.text.toString())

        keys(R.id.tv_father, R.id.tv_mother, R.id.tv_equal)
        // A two-step chain: the father's mother. The answer is shown with a leading = sign.
        assertEquals("=奶奶", output.text.toString())

        // a father's daughter: elder or younger sister, or oneself
        keys(R.id.tv_father, R.id.tv_daughter, R.id.tv_equal)
        // When the chain has several possible answers, they are joined with / in one result.
        assertEquals("=姐姐/妹妹/自己", output.text.toString())
    }

    @Test
    @Config(shadows = [LoudMicrophone::class])
    fun noiseMeterShowsTheMicrophoneLevel() {
        // Granted before the activity is built, so the page's permission check already passes when
        // it starts.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO)
        val controller = Robolectric.buildActivity(NoiseCalcActivity::class.java).setup()
        val db = controller.get().findViewById<TextView>(R.id.tv_db)
        // The level appears some time after setup, so the test idles up to 500 rounds of 10 ms,
        // about 5 s, until the text is filled in.
        idleUntil(500) { db.text.isNotEmpty() }
        assertEquals("60分贝", db.text.toString())
        assertEquals("环境正常", controller.get().findViewById<TextView>(R.id.tv_db_desc).text.toString())
        controller.destroy()
    }

    @Test
    fun pickedPictureGoesToTheCropPageAndNoPickClosesThePicker() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val file = File(app.cacheDir, "picked.png")
        // The sheet picture is written to a PNG in the cache, so the picker can be handed a file
        // URI as a gallery would return it.
        FileOutputStream(file).use { sheetPicture().compress(Bitmap.CompressFormat.PNG, 100, it) }
        // key_type is the feature the picker serves; the test below expects it back as the type of
        // the FeatureEntryData sent to the crop page.
        val entry = Intent(app, ImagePickActivity::class.java).putExtra("key_type", "WORD")

        val picker = Robolectric.buildActivity(ImagePickActivity::class.java, entry).setup().get()
        // The picker asks for a picture with startActivityForResult after setup, so the test waits
        // until that request has been recorded.
        idleUntil(500) { shadowOf(picker).peekNextStartedActivityForResult() != null }
        val pick = shadowOf(picker).nextStartedActivityForResult
        assertEquals(Intent.ACTION_PICK, pick.intent.action)
        // Delivers the gallery's answer to the picker, as if the user had chosen the file.
        shadowOf(picker).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
        val crop = shadowOf(app).nextStartedActivity
        assertEquals(CropActivity::class.java.name, crop.component!!.className)
        assertEquals("WORD", crop.getParcelableExtra<FeatureEntryData>("extra_data")!!.type)
        // Once it has handed the picture on, the picker finishes itself.
        assertTrue(picker.isFinishing)

        // nothing picked: the picker closes and no crop page opens
        val second = Robolectric.buildActivity(ImagePickActivity::class.java, entry).setup().get()
        idleUntil(500) { shadowOf(second).peekNextStartedActivityForResult() != null }
        val again = shadowOf(second).nextStartedActivityForResult
        // Clears intents left over from the first run, so the null check below sees only what the
        // cancel starts.
        shadowOf(app).clearNextStartedActivities()
        // A cancel comes with no data intent.
        shadowOf(second).receiveResult(again.intent, Activity.RESULT_CANCELED, null)
        assertTrue(second.isFinishing)
        assertNull(shadowOf(app).nextStartedActivity)
    }

    @Test
    fun cropFindsTheSheetAndHandsItToTheResultPage() {
        CropActivity.launch(app, sheetPicture(), FeatureEntryData("g", "group", "Recognise text", "WORD", "word", "tab"), true)
        // The activity is built from the intent that launch recorded, so the page gets exactly the
        // extras launch put in.
        val crop = Robolectric.buildActivity(CropActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
        press(crop.findViewById<android.view.View>(R.id.fl_sure))
        // The result page is started some time after the click, not within it, so the test polls
        // for its intent.
        idleUntil(500) { shadowOf(app).peekNextStartedActivity() != null }
        val result = shadowOf(app).nextStartedActivity
        assertNotNull(result)
        assertEquals("com.telrovik.core.ui.activity.CropResultActivity", result.component!!.className)
        // The crop is saved to a file whose path travels in imagePath. Decoding it gives 120 x
        // 180, the light sheet of sheetPicture rather than the whole 200 x 300 picture.
        val saved = android.graphics.BitmapFactory.decodeFile(result.getStringExtra("imagePath"))
        assertEquals(120, saved.width)
        assertEquals(180, saved.height)
    }

    @Test
    @Config(shadows = [SheetCamera::class])
    fun cameraPageTakesAPhotoForTheCropPage() {
        val out = java.io.ByteArrayOutputStream()
        // The same sheet picture as a JPEG at quality 90; the shadow camera returns these bytes as
        // the shot.
        sheetPicture().compress(Bitmap.CompressFormat.JPEG, 90, out)
        SheetCamera.picture = out.toByteArray()
        val page = Robolectric.buildActivity(ScanCameraBaseActivity::class.java,
            Intent(app, ScanCameraBaseActivity::class.java).putExtra("key_type", "WORD")).setup().get()
        // the camera window's frame is laid out on the first draw
        val camera = page.findViewById<android.view.View>(R.id.scan_camera_view)
        // Bitmap.createBitmap throws for a zero width or height, so this also relies on setup()
        // having given the camera view its size.
        camera.draw(Canvas(Bitmap.createBitmap(camera.width, camera.height, Bitmap.Config.ARGB_8888)))
        press(page.findViewById<android.view.View>(R.id.tv_capture))
        idleUntil(500) { shadowOf(app).peekNextStartedActivity() != null }
        // After the photo, the page opens the crop page and finishes itself.
        assertEquals(CropActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
        assertTrue(page.isFinishing)
    }

    @Test
    fun areaIsMeasuredOnThePhotoAndShownOnTheResultPage() {
        val photo = File(app.cacheDir, "floor.png")
        // A blank 200 x 200 photo. Only its size matters, and it matches the 200 x 200 layout
        // below.
        FileOutputStream(photo).use { Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        val record = RecordEntity(title = "Area", type = "AREA", funcName = "Area", srcPath = photo.path)
        // The intent carries record.id as read after insertEntity, and the page looks up the
        // stored record by that id.
        insertEntity(record)
        val page = Robolectric.buildActivity(AreaCalcActivity::class.java,
            Intent(app, AreaCalcActivity::class.java).putExtra("resultId", record.id)).setup().get()
        val view = page.findViewById<AreaView>(R.id.iv_area)
        // The photo reaches the view after setup, so the test waits for the drawable before
        // measuring.
        idleUntil(500) { view.drawable != null }
        // the photo at its own size, drawn once so the view knows where it sits
        val spec = android.view.View.MeasureSpec.makeMeasureSpec(200, android.view.View.MeasureSpec.EXACTLY)
        view.measure(spec, spec)
        view.layout(0, 0, 200, 200)
        view.draw(Canvas(Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888)))
        // Each tap is a single ACTION_DOWN at view coordinates; the event is recycled once the
        // view has handled it.
        fun tap(x: Float, y: Float) = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0).also { view.onTouchEvent(it) }.recycle()
        // The first four taps are the corners of a 100 x 50 pixel rectangle from (20,20) to
        // (120,70). The tap at (22,21) lies within a few pixels of the first corner, and (70,24)
        // lies near the middle of the top edge.
        listOf(20f to 20f, 120f to 20f, 120f to 70f, 20f to 70f, 22f to 21f, 70f to 24f).forEach { tap(it.first, it.second) }
        // tapping the top edge asks for its length: 10 cm
        val dialog = ShadowDialog.getLatestDialog()
        // The entered length sets the scale: the top edge spans 100 pixels, so 10 cm makes each
        // pixel 0.1 cm.
        dialog.findViewById<EditText>(R.id.et_input_width).setText("10")
        dialog.findViewById<TextView>(R.id.tv_positive_button).performClick()
        // Saving opens the result page; press is used so the tap guard doesn't drop this click
        // after the dialog's button.
        press(page.findViewById<android.view.View>(R.id.tv_save))

        idleUntil(500) { shadowOf(app).peekNextStartedActivity() != null }
        val result = Robolectric.buildActivity(AreaResultActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
        // At 0.1 cm per pixel, the 100 x 50 pixel rectangle is 10 cm x 5 cm, which gives the 50.00
        // cm² shown here with two decimals.
        assertEquals("合计面积：50.00cm²", result.findViewById<TextView>(R.id.tv_area_result).text.toString())
    }
}
