/*
 * Walks image and document jobs through the app's screens, with AppServer started before and
 * stopped after each test. Most tests open CropResultActivity through confirmCrop and press its
 * confirm button, then take the next started activity from the application shadow and build that
 * result screen to read what it shows. The VIP flag set on AppServer decides whether a job runs or
 * the user is sent to the web page. Other tests cover picking and converting a file, paging
 * through a stored record, marking math homework and confirming an empty crop.
 */
package com.telrovik.core.ui

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.telrovik.R
import com.telrovik.core.bean.FeatureEntryData
import com.telrovik.core.bean.InputLanguage
import com.telrovik.core.bean.Language
import com.telrovik.core.dao.RecordEntity
import com.telrovik.core.dao.insertEntity
import com.telrovik.core.func.FilePickData
import com.telrovik.core.ui.activity.CropActivity
import com.telrovik.core.ui.activity.CropResultActivity
import com.telrovik.core.ui.activity.FileListActivity
import com.telrovik.core.ui.activity.FilePickActivity
import com.telrovik.core.ui.activity.FileResultActivity
import com.telrovik.core.ui.activity.HomeworkMathResultActivity
import com.telrovik.core.ui.activity.ObjectsRecognizeResultActivity
import com.telrovik.core.ui.activity.TextRecognizeResultActivity
import com.telrovik.core.ui.widget.LangToggleView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import server.AppServer
import java.awt.Color
import java.awt.Font
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.io.File
import javax.imageio.ImageIO

/** Images and documents through their screens to the app server's stand-in and the result pages. */
@RunWith(RobolectricTestRunner::class)
class ImageJobsTest {

    private val app = RuntimeEnvironment.getApplication()
    /**
     * Read once per test instance from the test resources; the !! fails the test at once if the
     * picture is missing.
     */
    private val textImage = javaClass.getResourceAsStream("/server/text.png")!!.readBytes()

    @Before
    fun startServer() = AppServer.start()

    /** Also leaves the double-tap guard open for the next test's taps. */
    @After
    fun stopServer() {
        AppServer.stop()
        openTapGuard()
    }

    /**
     * Waits with idleUntil until the application shadow has a started activity, then takes it off
     * the queue, so the next call sees the one after it; it returns null if none starts in time.
     */
    private fun nextStarted(): Intent? {
        idleUntil(3000) { shadowOf(app).peekNextStartedActivity() != null }
        return shadowOf(app).nextStartedActivity
    }

    /** The crop result page for a feature and a picture, its confirm button pressed. */
    private fun confirmCrop(type: String, image: ByteArray, choose: (Activity) -> Unit = {}): Activity {
        // The picture is written to the cache under a name made from the feature type, and its
        // path is handed to the crop result page.
        val file = File(app.cacheDir, "crop-$type.png").apply { writeBytes(image) }
        val intent = Intent(app, CropResultActivity::class.java)
            .putExtra("featureData", FeatureEntryData("scan", "Scan", "Recognise", type, "word", "home"))
            .putExtra("imagePath", file.path)
        val page = Robolectric.buildActivity(CropResultActivity::class.java, intent).setup().get()
        // Runs before the confirm press, so choices made on the page, such as languages, apply to
        // the job.
        choose(page)
        press(page.findViewById<View>(R.id.tv_sure))
        return page
    }

    @Test
    fun recognitionWaitsBehindTheVipGateThenShowsTheText() {
        // the unpaid account is sent to the VIP page; nothing is recognised
        confirmCrop("WORD", textImage)
        assertEquals("com.lib.webbridge.h5.BridgeWebActivity", nextStarted()!!.component!!.className)

        // Once VIP is set, the same confirm leads to the text result page and finishes the crop
        // page.
        AppServer.setVip(true)
        val page = confirmCrop("WORD", textImage)
        val result = nextStarted()!!
        assertEquals(TextRecognizeResultActivity::class.java.name, result.component!!.className)
        assertTrue(page.isFinishing)
        val shown = Robolectric.buildActivity(TextRecognizeResultActivity::class.java, result).setup().get()
        assertEquals("Scan me 42\nHello server", shown.findViewById<EditText>(R.id.et_text).text.toString())
    }

    @Test
    fun aPictureIsTranslatedBetweenTheChosenLanguages() {
        AppServer.setVip(true)
        confirmCrop("TRANS", textImage) { page ->
            val english = InputLanguage().apply { name = "English"; code = "en"; selected = true }
            // English is the selected input with Chinese as its target, and each recognised line
            // comes back prefixed with "[en→zh]".
            english.targets = arrayListOf(Language("中文", "zh", true))
            page.findViewById<LangToggleView>(R.id.v_lang_toggle).inputLangs = listOf(english)
        }
        val shown = Robolectric.buildActivity(TextRecognizeResultActivity::class.java, nextStarted()).setup().get()
        assertEquals("[en→zh] Scan me 42\n[en→zh] Hello server", shown.findViewById<EditText>(R.id.et_text).text.toString())
    }

    @Test
    fun recognisedObjectsAreListedOnTheirResultPage() {
        AppServer.setVip(true)
        confirmCrop("RECOG_FOOD", textImage)
        val result = nextStarted()!!
        assertEquals(ObjectsRecognizeResultActivity::class.java.name, result.component!!.className)
        val shown = Robolectric.buildActivity(ObjectsRecognizeResultActivity::class.java, result).setup().get()
        val list = shown.findViewById<RecyclerView>(R.id.rv_result)
        assertTrue(list.adapter!!.itemCount > 0)
    }

    @Test
    fun aFailedRecognitionSaysSoAndKeepsThePage() {
        AppServer.setVip(true)
        // Three bytes are not a readable picture, so the job fails with a toast and the crop page
        // stays open.
        val page = confirmCrop("WORD", byteArrayOf(1, 2, 3))
        idleUntil(3000) { ShadowToast.getTextOfLatestToast() != null }
        assertEquals(app.getString(R.string.tip_task_failed), ShadowToast.getTextOfLatestToast())
        assertFalse(page.isFinishing)
    }

    @Test
    fun aPickedDocumentIsConvertedAndShownAsAFile() {
        AppServer.setVip(true)
        val doc = File(app.cacheDir, "notes.doc").apply { writeText("Hello office") }
        val pick = Robolectric.buildActivity(FilePickActivity::class.java,
            Intent(app, FilePickActivity::class.java).putExtra("key_type", "DOC_WORD_PDF").putExtra("key_feature_name", "Word to PDF")).setup().get()
        pick.findViewById<View>(R.id.tv_pick_file).performClick()
        val list = shadowOf(pick).nextStartedActivityForResult
        assertEquals(FileListActivity::class.java.name, list.intent.component!!.className)
        // Hands the picked document back as the file list's result, as if the user had chosen it.
        shadowOf(pick).receiveResult(list.intent, Activity.RESULT_OK,
            Intent().putExtra(FileListActivity.KEY_FILE_INFO, FilePickData(null, doc.path, doc.name)))
        // Drops the earlier start of the file list, so nextStarted after converting returns the
        // result page.
        shadowOf(app).clearNextStartedActivities()
        assertEquals("notes.doc", pick.findViewById<TextView>(R.id.tv_file_name).text.toString())

        press(pick.findViewById<View>(R.id.tv_convert))
        val result = nextStarted()!!
        assertEquals(FileResultActivity::class.java.name, result.component!!.className)
        val shown = Robolectric.buildActivity(FileResultActivity::class.java, result).setup().get()
        assertTrue(shown.findViewById<TextView>(R.id.tv_file_name).text.endsWith(".pdf"))
    }

    @Test
    fun aScanOfFivePagesIsPagedForthAndBack() {
        val pages = (1..5).map { File(app.cacheDir, "page$it.png").apply { writeBytes(textImage) }.path }
        // The five paths are joined with '|' into resPath, and record.id, read after insertEntity,
        // is passed as resultId for the result page to load.
        val record = RecordEntity(title = "pages", type = "WORD", funcName = "Scan", resPath = pages.joinToString("|"), progress = 3)
            .also { insertEntity(it) }
        val shown = Robolectric.buildActivity(FileResultActivity::class.java,
            Intent(app, FileResultActivity::class.java).putExtra("resultId", record.id)).setup().get()
        val pager = shown.findViewById<ViewPager>(R.id.vp_images)
        // Jumps out of order and back to the first page, checking each position sticks.
        for (page in listOf(3, 2, 0)) {
            pager.setCurrentItem(page, false)
            // The condition never holds, so this only idles for the whole period.
            idleUntil(10) { false }
            assertEquals(page, pager.currentItem)
        }
    }

    @Test
    fun mathHomeworkIsMarkedSumBySum() {
        AppServer.setVip(true)
        // 12 + 5 = 17 is right and 9 - 3 = 5 is wrong, so one right, one wrong and 50% are
        // expected.
        val sheet = BufferedImage(520, 260, BufferedImage.TYPE_INT_RGB)
        sheet.createGraphics().apply {
            color = Color.WHITE; fillRect(0, 0, 520, 260)
            color = Color.BLACK; font = Font(Font.SANS_SERIF, Font.PLAIN, 48)
            drawString("12 + 5 = 17", 40, 100); drawString("9 - 3 = 5", 40, 200)
        }
        val png = ByteArrayOutputStream().also { ImageIO.write(sheet, "png", it) }.toByteArray()
        confirmCrop("HOMEWORK_MATH", png)
        val result = nextStarted()!!
        assertEquals(HomeworkMathResultActivity::class.java.name, result.component!!.className)
        val shown = Robolectric.buildActivity(HomeworkMathResultActivity::class.java, result).setup().get()
        assertEquals("1", shown.findViewById<TextView>(R.id.tv_right_num).text.toString())
        assertEquals("1", shown.findViewById<TextView>(R.id.tv_error_num).text.toString())
        assertEquals("50%", shown.findViewById<TextView>(R.id.tv_right_scale).text.toString())
    }

    @Test
    fun confirmingACropOfNothingLeavesNoLoadingDialog() {
        // no picture handed over, so the crop is empty and no save starts
        val page = Robolectric.buildActivity(CropActivity::class.java, Intent(app, CropActivity::class.java)).setup().get()
        press(page.findViewById<View>(R.id.fl_sure))
        idleUntil(10) { false }
        val dialog = ShadowDialog.getLatestDialog()
        // Fails only if a dialog exists and is still showing.
        assertFalse("a loading dialog is left showing", dialog != null && dialog.isShowing)
    }
}
