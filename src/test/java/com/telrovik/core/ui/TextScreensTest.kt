package com.telrovik.core.ui

import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.EditText
import app.feature.data.TextTransResultData
import com.lib.base.util.FileUtils
import com.lib.base.util.JsonUtils2
import com.telrovik.R
import com.telrovik.core.dao.RecordEntity
import com.telrovik.core.dao.insertEntity
import com.telrovik.core.dao.queryEntityById
import com.telrovik.core.storage.getTextFilePath
import com.telrovik.core.ui.activity.TextTransActivity
import com.telrovik.core.ui.activity.TextTransResultActivity
import com.telrovik.core.dao.DbHelper
import android.widget.TextView
import org.junit.Assert.assertTrue
import org.robolectric.shadows.ShadowToast
import server.AppServer
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The text screens: translation result, text translation, text to speech. */
@RunWith(RobolectricTestRunner::class)
class TextScreensTest {

    @org.junit.After
    fun waitOutTheClickDebounce() = Thread.sleep(600) // ClickUtils' last click is app-wide: leave none behind

    private fun idle(ms: Long = 3000) {
        val end = System.currentTimeMillis() + ms
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }

    @Test
    fun translationResultShowsBothTextsCopiesAndSavesTheEditedTranslation() {
        val src = getTextFilePath("t原文.txt").also { FileUtils.writeText(it, "bonjour") }
        val res = getTextFilePath("t.txt").also { FileUtils.writeText(it, JsonUtils2.toJson(TextTransResultData("hello"))) }
        val record = RecordEntity(title = "t", type = "TEXT_TRANS", funcName = "Translate", srcPath = src, resPath = res, progress = 3)
        insertEntity(record)
        val intent = Intent(RuntimeEnvironment.getApplication(), TextTransResultActivity::class.java).putExtra("resultId", record.id)
        val activity = Robolectric.buildActivity(TextTransResultActivity::class.java, intent).setup().get()
        idle(1000)
        val original = activity.findViewById<View>(R.id.inc_original_text_box).findViewById<EditText>(R.id.et_text)
        val translated = activity.findViewById<View>(R.id.inc_trans_text_box).findViewById<EditText>(R.id.et_text)
        assertEquals("bonjour", original.text.toString())
        assertEquals("hello", translated.text.toString())

        activity.findViewById<View>(R.id.btn_copy).performClick()
        val clipboard = activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        assertEquals("hello", clipboard.primaryClip!!.getItemAt(0).text.toString())

        translated.setText("hello there")
        Thread.sleep(600) // past ClickUtils' debounce
        activity.findViewById<View>(R.id.btn_save).performClick()
        idle()
        val saved = queryEntityById(record.id)!!
        assertEquals("hello there", JsonUtils2.fromJson(FileUtils.readFile(saved.resPath), TextTransResultData::class.java).transText)
        assertEquals("bonjour", FileUtils.readFile(saved.srcPath))
    }

    @Test
    fun textTranslationRefusesEmptyTextThenSavesTheTranslationAndOpensItsResult() {
        AppServer.start()
        try {
            AppServer.setVip(true)
            val intent = Intent(RuntimeEnvironment.getApplication(), TextTransActivity::class.java)
                .putExtra("key_type", "TEXT_TRANS").putExtra("key_feature_name", "Translate")
            val activity = Robolectric.buildActivity(TextTransActivity::class.java, intent).setup().get()
            val source = activity.findViewById<TextView>(R.id.tv_src_lang)
            val end = System.currentTimeMillis() + 5000
            while (source.text.isEmpty() && System.currentTimeMillis() < end) idle(50)
            assertTrue(source.text.isNotEmpty())

            activity.findViewById<View>(R.id.tv_trans).performClick()
            assertEquals(activity.getString(R.string.tip_no_text_input), ShadowToast.getTextOfLatestToast())

            activity.findViewById<EditText>(R.id.et_text).setText("good morning")
            Thread.sleep(600) // past ClickUtils' debounce
            activity.findViewById<View>(R.id.tv_trans).performClick()
            val app = shadowOf(RuntimeEnvironment.getApplication())
            val end2 = System.currentTimeMillis() + 10000
            while (app.peekNextStartedActivity() == null && System.currentTimeMillis() < end2) idle(50)
            assertEquals(TextTransResultActivity::class.java.name, app.nextStartedActivity.component!!.className)
            val saved = DbHelper.instance.getRecordDao()!!.queryAll()!!.single { it.type == "TEXT_TRANS" }
            assertEquals("good morning", FileUtils.readFile(saved.srcPath))
            assertTrue(JsonUtils2.fromJson(FileUtils.readFile(saved.resPath), TextTransResultData::class.java).transText!!.isNotEmpty())
        } finally {
            AppServer.setVip(false)
            AppServer.stop()
        }
    }
}
