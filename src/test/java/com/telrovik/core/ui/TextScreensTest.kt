/*
 * Robolectric tests that drive the app's text screens through their views and read back what they
 * store. A test either inserts a RecordEntity whose source and result files were written first and
 * opens a screen with its id in "resultId", or opens an input screen with "key_type" and
 * "key_feature_name" extras. The main looper is pumped between steps so that work posted back from
 * background threads reaches the views. The database, the ViewModels and the clipboard are then
 * checked against what the screen shows. Tests that need languages, voices or translations start
 * AppServer and set VIP, and undo both in a finally block. Clicks share ClickUtils' app-wide
 * last-click time, so a test sleeps 600 ms between two clicks on the same screen and after it
 * ends.
 */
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
import android.text.style.ForegroundColorSpan
import app.feature.data.AudioTransResultData
import app.feature.data.RecordToTextResultData
import asr.NuiTextInfo
import com.lib.base.util.TimeUtils
import com.telrovik.core.bean.Language
import com.telrovik.core.storage.getRecordFilePath
import com.telrovik.core.ui.activity.TextRecordResultActivity
import com.telrovik.core.ui.widget.EditableTitle
import com.telrovik.core.ui.widget.HighlightEditText
import com.telrovik.core.ui.widget.RecordButton
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import java.io.File
import java.util.concurrent.TimeUnit
import org.robolectric.shadows.ShadowToast
import server.AppServer
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import android.app.Activity
import android.widget.SeekBar
import androidx.recyclerview.widget.RecyclerView
import androidx.lifecycle.ViewModelProvider
import com.telrovik.core.func.FilePickData
import com.telrovik.core.ui.activity.FileListActivity
import com.telrovik.core.ui.activity.TextToAudioActivity
import com.telrovik.core.ui.viewmodel.TextToAudioViewModel
import com.telrovik.core.ui.viewmodel.TextTransViewModel
import com.telrovik.core.ui.widget.LangToggleView
import com.telrovik.core.bean.InputLanguage

/** The text screens: translation result, text translation, text to speech. */
@RunWith(RobolectricTestRunner::class)
class TextScreensTest {

    /**
     * JUnit runs this after every test, passed or failed. Thread.sleep lets real time pass, not
     * the paused looper's clock, and that real time is what the pauses between clicks in this file
     * rely on.
     */
    @org.junit.After
    fun waitOutTheClickDebounce() = Thread.sleep(600) // ClickUtils' last click is app-wide: leave none behind

    /**
     * Pumps the main looper for about ms of wall-clock time, running every due task once every 20
     * ms. With the default of 3000 ms that is about 150 passes, which gives callbacks from
     * database and network threads time to arrive.
     */
    private fun idle(ms: Long = 3000) {
        // The deadline is fixed once, so the last pass can run up to one sleep past it. A call
        // with ms of 0 or less runs no pass at all.
        val end = System.currentTimeMillis() + ms
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }

    @Test
    fun translationResultShowsBothTextsCopiesAndSavesTheEditedTranslation() {
        // The source file holds plain text and the result file holds TextTransResultData as JSON.
        // The screen finds both only through the paths on the record.
        val src = getTextFilePath("t原文.txt").also { FileUtils.writeText(it, "bonjour") }
        val res = getTextFilePath("t.txt").also { FileUtils.writeText(it, JsonUtils2.toJson(TextTransResultData("hello"))) }
        // The record is inserted before the activity is built because the screen looks it up by
        // the id passed in "resultId".
        val record = RecordEntity(title = "t", type = "TEXT_TRANS", funcName = "Translate", srcPath = src, resPath = res, progress = 3)
        insertEntity(record)
        val intent = Intent(RuntimeEnvironment.getApplication(), TextTransResultActivity::class.java).putExtra("resultId", record.id)
        val activity = Robolectric.buildActivity(TextTransResultActivity::class.java, intent).setup().get()
        // A second of pumping lets the screen load both files before the boxes are read.
        idle(1000)
        // Both boxes include the same layout with an et_text inside, so each EditText is looked up
        // inside its own include to tell them apart.
        val original = activity.findViewById<View>(R.id.inc_original_text_box).findViewById<EditText>(R.id.et_text)
        val translated = activity.findViewById<View>(R.id.inc_trans_text_box).findViewById<EditText>(R.id.et_text)
        assertEquals("bonjour", original.text.toString())
        assertEquals("hello", translated.text.toString())

        // Copy takes the translated text: the clip holds "hello", not "bonjour".
        activity.findViewById<View>(R.id.btn_copy).performClick()
        val clipboard = activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        assertEquals("hello", clipboard.primaryClip!!.getItemAt(0).text.toString())

        original.setText("bonjour tout")
        translated.setText("hello there")
        activity.findViewById<View>(R.id.rb_original_text).performClick() // to the original and back: both edits stay
        activity.findViewById<View>(R.id.rb_trans_text).performClick()
        Thread.sleep(600) // past ClickUtils' debounce
        activity.findViewById<View>(R.id.btn_save).performClick()
        idle()
        // Save writes over the same files: the edited translation goes into the JSON at resPath,
        // and the edited source replaces the plain text at srcPath.
        val saved = queryEntityById(record.id)!!
        assertEquals("hello there", JsonUtils2.fromJson(FileUtils.readFile(saved.resPath), TextTransResultData::class.java).transText)
        assertEquals("bonjour tout", FileUtils.readFile(saved.srcPath))
    }

    @Test
    fun textTranslationRefusesEmptyTextThenSavesTheTranslationAndOpensItsResult() {
        // The server is stopped and VIP is reset in finally, so a failing assertion does not leave
        // a paying account for the next test.
        AppServer.start()
        try {
            AppServer.setVip(true)
            val intent = Intent(RuntimeEnvironment.getApplication(), TextTransActivity::class.java)
                .putExtra("key_type", "TEXT_TRANS").putExtra("key_feature_name", "Translate")
            val activity = Robolectric.buildActivity(TextTransActivity::class.java, intent).setup().get()
            val source = activity.findViewById<TextView>(R.id.tv_src_lang)
            // The languages come from the server asynchronously. The loop waits up to 5 s, in 50
            // ms slices, for the source label to be filled.
            val end = System.currentTimeMillis() + 5000
            while (source.text.isEmpty() && System.currentTimeMillis() < end) idle(50)
            assertTrue(source.text.isNotEmpty())

            // With the box empty, the tap is refused with the no-input toast before any request is
            // made.
            activity.findViewById<View>(R.id.tv_trans).performClick()
            assertEquals(activity.getString(R.string.tip_no_text_input), ShadowToast.getTextOfLatestToast())

            activity.findViewById<EditText>(R.id.et_text).setText("good morning")
            Thread.sleep(600) // past ClickUtils' debounce
            activity.findViewById<View>(R.id.tv_trans).performClick()
            val app = shadowOf(RuntimeEnvironment.getApplication())
            val end2 = System.currentTimeMillis() + 10000
            // Polls for up to 10 s for the screen to start the next activity, which only happens
            // after the translation returns.
            while (app.peekNextStartedActivity() == null && System.currentTimeMillis() < end2) idle(50)
            assertEquals(TextTransResultActivity::class.java.name, app.nextStartedActivity.component!!.className)
            // single fails unless exactly one TEXT_TRANS record exists, so the translation is
            // saved once.
            val saved = DbHelper.instance.getRecordDao()!!.queryAll()!!.single { it.type == "TEXT_TRANS" }
            assertEquals("good morning", FileUtils.readFile(saved.srcPath))
            // The translation comes from the server, so only its presence is checked, not its
            // wording.
            assertTrue(JsonUtils2.fromJson(FileUtils.readFile(saved.resPath), TextTransResultData::class.java).transText!!.isNotEmpty())
        } finally {
            AppServer.setVip(false)
            AppServer.stop()
        }
    }

    @Test
    fun aNewSourceWithNoFlaggedTargetTakesItsOwnFirstTarget() {
        val intent = Intent(RuntimeEnvironment.getApplication(), TextTransActivity::class.java)
            .putExtra("key_type", "TEXT_TRANS").putExtra("key_feature_name", "Translate")
        // With no server, the toggle's language list is set by hand below.
        val activity = Robolectric.buildActivity(TextTransActivity::class.java, intent).setup().get() // no server: no languages come
        // English is the selected source and has a target flagged true. French has two targets and
        // neither is flagged, so picking French must fall back to its first target, "de".
        val english = InputLanguage().apply { name = "English"; code = "en"; selected = true; targets = arrayListOf(Language("中文", "zh", true)) }
        val french = InputLanguage().apply { name = "French"; code = "fr"; targets = arrayListOf(Language("Deutsch", "de", false), Language("Italiano", "it", false)) }
        activity.findViewById<LangToggleView>(R.id.v_lang_toggle_2).inputLangs = listOf(english, french)

        press(activity.findViewById(R.id.tv_src_lang))
        val langs = org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById<RecyclerView>(R.id.rv_langs)
        // The dialog's RecyclerView binds rows only after layout, so the loop waits until row 1
        // exists.
        idleUntil(300) { langs.findViewHolderForAdapterPosition(1) != null }
        // Row 1 matches the second entry of inputLangs.
        langs.findViewHolderForAdapterPosition(1)!!.itemView.performClick() // French
        // The provider is scoped to the activity, so this returns the ViewModel instance the
        // screen itself uses.
        val vm = ViewModelProvider(activity)[TextTransViewModel::class.java]
        // Source and target are compared as one pair, so a wrong source and a wrong target show up
        // together in a single failure.
        assertEquals("fr" to "de", vm.sourceLanguage?.code to vm.targetLanguage?.code)
        assertEquals("Deutsch", activity.findViewById<TextView>(R.id.tv_tar_lang).text.toString())
    }

    /** A saved record with its audio (4 s, as the player sees it) and its result file. */
    private fun savedRecord(type: String, name: String, result: Any): RecordEntity {
        // The audio file holds only placeholder bytes. The player never decodes it, because the
        // shadow answers for this data source instead.
        val audio = getRecordFilePath("$name.mp3").also { FileUtils.writeText(it, "mp3") }
        // MediaInfo(4000, 0) gives the shadow player a 4000 ms duration and no preparation delay,
        // which is where the 4 s total time in the tests comes from.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(audio), ShadowMediaPlayer.MediaInfo(4000, 0))
        val res = getTextFilePath("$name.json").also { FileUtils.writeText(it, JsonUtils2.toJson(result)) }
        // The record points at both files and is inserted before it is returned, so its id can be
        // opened at once.
        return RecordEntity(title = name, type = type, funcName = "Rec", srcPath = audio, resPath = res, progress = 3).also { insertEntity(it) }
    }

    /**
     * Returns the controller after setup, not just the activity, so a test can drive later
     * lifecycle steps such as pause and stop.
     */
    private fun openRecord(id: Long) = Robolectric.buildActivity(TextRecordResultActivity::class.java,
        Intent(RuntimeEnvironment.getApplication(), TextRecordResultActivity::class.java).putExtra("resultId", id)).setup()

    @Test
    fun recordResultPlaysWithHighlightCopiesRenamesAndSavesTheEditedSentences() {
        // Two sentences that start at 0 ms and 2000 ms. The screen joins them into one text,
        // "Hello. Bye.", which is 7 + 4 = 11 characters.
        val record = savedRecord("RECORD_TO_TEXT", "memo", RecordToTextResultData(mutableListOf(
            NuiTextInfo(resultText = "Hello. ", beginTimeMs = 0), NuiTextInfo(resultText = "Bye.", beginTimeMs = 2000))))
        val controller = openRecord(record.id)
        val activity = controller.get()
        val text = activity.findViewById<HighlightEditText>(R.id.et_text)
        idleUntil(300) { text.text.toString() == "Hello. Bye." }
        assertEquals("Hello. Bye.", text.text.toString())
        // 11 is the joined length from above, and 10000 is the limit the text-to-speech tests also
        // hit.
        assertEquals("11/10000", activity.findViewById<TextView>(R.id.tv_text_count).text.toString())
        // For a RECORD_TO_TEXT record the refresh control is hidden. The AUDIO_TRANS tests below
        // use it.
        assertEquals(View.GONE, activity.findViewById<View>(R.id.inc_refresh).visibility)
        // The total time appears only once the shadow player has prepared the source with its 4000
        // ms duration.
        idleUntil(300) { activity.findViewById<TextView>(R.id.tv_total_time).text == TimeUtils.formatDuration(4000) }
        assertEquals(TimeUtils.formatDuration(4000), activity.findViewById<TextView>(R.id.tv_total_time).text.toString())

        text.clearFocus()
        press(activity.findViewById(R.id.v_record_button))
        // Moves the looper clock 2.5 s ahead, past the second sentence's start at 2000 ms, while
        // playback runs.
        shadowOf(Looper.getMainLooper()).idleFor(2500, TimeUnit.MILLISECONDS)
        assertEquals(RecordButton.State.STARTED, activity.findViewById<RecordButton>(R.id.v_record_button).state)
        // The playing sentence is the last span painted black, and at 2500 ms that is "Bye.".
        val lit = text.text.getSpans(0, text.length(), ForegroundColorSpan::class.java).last { it.foregroundColor == android.graphics.Color.BLACK }
        assertEquals("Bye.", text.text.substring(text.text.getSpanStart(lit), text.text.getSpanEnd(lit)))

        press(activity.findViewById(R.id.ll_copy_btn))
        val clipboard = activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        assertEquals("Hello. Bye.", clipboard.primaryClip!!.getItemAt(0).text.toString())

        // Index 8 falls just after the "B" of "Bye." ("Hello. " takes 0 to 6). Inserting "ye b"
        // there gives "Hello. Bye bye." and leaves the first sentence as it was.
        text.text.insert(8, "ye b") // "Bye." -> "Bye bye.", within the second sentence
        val title = activity.findViewById<EditableTitle>(R.id.editable_title)
        press(title.findViewById(R.id.iv_edit_title))
        title.findViewById<EditText>(R.id.et_input_title).setText("weekly")
        title.performClick() // a tap beside the field ends the editing
        // Pausing and stopping the screen is what triggers the save, so the loop waits for both
        // the new title and the edited text in the result file.
        controller.pause().stop()
        idleUntil(300) { queryEntityById(record.id)!!.title == "weekly" && FileUtils.readFile(record.resPath)!!.contains("bye") }
        val saved = queryEntityById(record.id)!!
        assertEquals("weekly", saved.title)
        // Renaming also renames the audio file after the new title, and that file still exists.
        assertTrue(saved.srcPath!!.endsWith("weekly.mp3") && File(saved.srcPath!!).isFile)
        val sentences = JsonUtils2.fromJson(FileUtils.readFile(saved.resPath), RecordToTextResultData::class.java).textList!!
        // The edit stays inside the second sentence, so each begin time is kept and only that
        // sentence's text changes.
        assertEquals(listOf("Hello. " to 0L, "Bye bye." to 2000L), sentences.map { it.resultText to it.beginTimeMs })
    }

    @Test
    fun translationRecordIsTranslatedAgainAndCopiedWithBothTexts() {
        // AudioTransResultData holds the source text, its translation and the two languages, here
        // English to French.
        val record = savedRecord("AUDIO_TRANS", "trip", AudioTransResultData("good night", "old",
            Language("English", "en", true), Language("French", "fr", true)))
        AppServer.start()
        try {
            val activity = openRecord(record.id).get()
            val trans = activity.findViewById<EditText>(R.id.et_trans_text)
            // The stored translation "old" shows before anything is sent.
            idleUntil(300) { trans.text.toString() == "old" }
            assertEquals("good night", activity.findViewById<EditText>(R.id.et_text).text.toString())
            assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.ll_trans_edit_text_box).visibility)

            // Refresh sends the source text with the record's languages. The expected text shows
            // the server putting the language pair in front of it.
            press(activity.findViewById(R.id.inc_refresh))
            idleUntil(500) { trans.text.toString() != "old" }
            assertEquals("[en→fr] good night", trans.text.toString())
            press(activity.findViewById(R.id.ll_copy_btn))
            val clipboard = activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            // The clip joins both texts, each under its own label line, with a blank line between
            // the two parts.
            assertEquals("原文：\ngood night\n\n译文：\n[en→fr] good night", clipboard.primaryClip!!.getItemAt(0).text.toString())
        } finally {
            AppServer.stop()
        }
    }

    @Test
    fun recordResultClosesOnAMissingRecordAndRefusesToTranslateNoText() {
        // No record has the largest id, so the screen shows the data-exception toast and finishes
        // instead of showing an empty page.
        val gone = openRecord(Long.MAX_VALUE).get()
        assertTrue(gone.isFinishing)
        assertEquals(gone.getString(R.string.tip_data_exception), ShadowToast.getTextOfLatestToast())

        // The source is a single space and neither language is set. Blank text is refused before
        // any request, with its own toast.
        val record = savedRecord("AUDIO_TRANS", "blank", AudioTransResultData(" ", "old", null, null))
        val activity = openRecord(record.id).get()
        val trans = activity.findViewById<EditText>(R.id.et_trans_text)
        idleUntil(300) { trans.text.toString() == "old" }
        press(activity.findViewById(R.id.inc_refresh))
        assertEquals(activity.getString(R.string.tip_no_text_to_translate), ShadowToast.getTextOfLatestToast())

        activity.findViewById<EditText>(R.id.et_text).setText("hi") // no server: the request fails
        press(activity.findViewById(R.id.inc_refresh))
        // Keeps the refusal toast so that the failure's toast can be told apart from it by object
        // identity, even if both had the same text.
        val refused = ShadowToast.getLatestToast()
        idleUntil(300) { ShadowToast.getLatestToast() !== refused }
        assertTrue(ShadowToast.getLatestToast() !== refused && ShadowToast.getTextOfLatestToast().isNotEmpty())
        // A failed request leaves the stored translation in the box.
        assertEquals("old", trans.text.toString())
    }

    private fun openTextToAudio(): TextToAudioActivity {
        // Opens the text-to-speech screen with the same kind of extras as the translation screen.
        val intent = Intent(RuntimeEnvironment.getApplication(), TextToAudioActivity::class.java)
            .putExtra("key_type", "TEXT_TO_AUDIO").putExtra("key_feature_name", "Text to speech")
        return Robolectric.buildActivity(TextToAudioActivity::class.java, intent).setup().get()
    }

    @Test
    fun textToSpeechWithAPauseAndPlaySettingsKeepsTheServersTaskAsARecord() {
        AppServer.start()
        try {
            AppServer.setVip(true)
            val activity = openTextToAudio()
            val vm = ViewModelProvider(activity)[TextToAudioViewModel::class.java]
            // Voices load from the server. The loop waits until the ViewModel reports a selected
            // voice before the panel is opened.
            idleUntil(500) { vm.getSelectedAnchormen() != null }
            press(activity.findViewById(R.id.ll_toggle_anchormen))
            idleUntil(300) { activity.findViewById<RecyclerView>(R.id.rv_anchormen)?.findViewHolderForAdapterPosition(1) != null }
            // Row 1 of the voice list, once it is bound.
            activity.findViewById<RecyclerView>(R.id.rv_anchormen).findViewHolderForAdapterPosition(1)!!.itemView.performClick()
            press(activity.findViewById(R.id.tv_sure)) // the voice panel: the second voice of the first tab
            idle(300)
            // The id of the voice picked in that row.
            assertEquals("xiaogang", vm.getSelectedAnchormen()?.id)
            val text = activity.findViewById<EditText>(R.id.et_text)
            text.setText("hello world")
            // Places the cursor after "hello", where the pause marker goes.
            text.setSelection(5)
            press(activity.findViewById(R.id.ll_add_interval))
            press(activity.findViewById(R.id.tv_sure)) // the pause panel's default: 0.5 s at the cursor
            idle(300)
            // "[0.5s]" goes in at offset 5, between "hello" and " world".
            assertEquals("hello[0.5s] world", text.text.toString())

            press(activity.findViewById(R.id.ll_play_setting))
            val volume = activity.findViewById<View>(R.id.ll_setup_volume).findViewById<SeekBar>(R.id.seek_bar)
            // Calls the listener as a user drag to 8 would, with fromUser set to true.
            shadowOf(volume).onSeekBarChangeListener.onProgressChanged(volume, 8, true)
            press(activity.findViewById(R.id.tv_sure))
            // The ViewModel takes the volume only when the panel is confirmed. Speed stays at 5,
            // since it was not touched.
            assertEquals(8, vm.getVolume())
            assertEquals(5, vm.getSpeed())
            idle(300)

            press(activity.findViewById(R.id.tv_save_audio))
            val dao = DbHelper.instance.getRecordDao()!!
            // Saving sends the text to the server, and the record appears once its reply has been
            // handled.
            idleUntil(1000) { dao.queryAll()!!.any { it.type == "TEXT_TO_AUDIO" } }
            val saved = dao.queryAll()!!.single { it.type == "TEXT_TO_AUDIO" }
            // The saved row carries the server's task id and progress 2, and its source file holds
            // the text with the pause marker exactly as typed.
            assertEquals(2, saved.progress)
            assertTrue(!saved.taskId.isNullOrEmpty())
            assertEquals("hello[0.5s] world", FileUtils.readFile(saved.srcPath))
        } finally {
            AppServer.setVip(false)
            AppServer.stop()
        }
    }

    @Test
    fun textToSpeechImportsATextDocument() {
        AppServer.start()
        try {
            AppServer.setVip(true)
            val activity = openTextToAudio()
            press(activity.findViewById(R.id.tv_import))
            // Import starts FileListActivity for a result, and that request is read back here.
            val picker = shadowOf(activity).nextStartedActivityForResult
            assertEquals(FileListActivity::class.java.name, picker.intent.component!!.className)
            val doc = getTextFilePath("speech.txt").also { FileUtils.writeText(it, "read me aloud") }
            val picked = FilePickData(filePath = doc, fileName = "speech.txt")
            // Answers the request as the picker would, with a FilePickData under "key_file_info".
            // The screen then reads the document into the box.
            shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, Intent().putExtra("key_file_info", picked))
            val text = activity.findViewById<EditText>(R.id.et_text)
            idleUntil(500) { text.text.toString() == "read me aloud" }
            assertEquals("read me aloud", text.text.toString())
        } finally {
            AppServer.setVip(false)
            AppServer.stop()
        }
    }

    @Test
    fun theFileListsSystemPickerSendsTheUserToAllFilesAccessForTheAppsOwnPackage() {
        // Adds a shared storage directory for the file list to browse.
        org.robolectric.shadows.ShadowEnvironment.addExternalDir("sdcard") // a device's shared storage
        val app = RuntimeEnvironment.getApplication()
        // All-files access is set to errored for the app's own uid and package, so opening the
        // system picker has to ask for it first.
        shadowOf(app.getSystemService(android.app.AppOpsManager::class.java)).setMode(android.app.AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE,
            app.applicationInfo.uid, app.packageName, android.app.AppOpsManager.MODE_ERRORED) // all-files access not granted
        val activity = Robolectric.buildActivity(FileListActivity::class.java).setup().get()
        // Tapping the button opens a dialog, and its button leads to the settings page.
        press(activity.findViewById(R.id.tv_open_system))
        press(org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.tv_button))
        val settings = shadowOf(activity).nextStartedActivityForResult.intent
        assertEquals(android.provider.Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION, settings.action)
        // The settings page is opened for this app's package through a "package:" data URI.
        assertEquals("package:" + activity.packageName, settings.dataString)
    }

    @Test
    fun textToSpeechRefusesEmptyTextTextOverTheLimitAndNoVoice() {
        val activity = openTextToAudio() // no server: no voices come
        val text = activity.findViewById<EditText>(R.id.et_text)
        press(activity.findViewById(R.id.tv_save_audio))
        assertEquals(activity.getString(R.string.tip_no_text_input), ShadowToast.getTextOfLatestToast())

        // 10001 characters are cut to 10000 by the box itself.
        text.setText("a".repeat(10001))
        assertEquals(10000, text.text.length)
        // 9995 plus the 6 characters of "[0.5s]" would make 10001, so the pause is refused with
        // the over-limit toast and the text stays at 9995.
        text.setText("a".repeat(9995))
        press(activity.findViewById(R.id.ll_add_interval))
        press(activity.findViewById(R.id.tv_sure)) // a 6-character pause would pass 10000
        assertEquals(activity.getString(R.string.tip_over_max_text_size), ShadowToast.getTextOfLatestToast())
        assertEquals(9995, text.text.length)
        idle(300)

        // The text is now present, so the next check in order, a selected voice, refuses the save.
        press(activity.findViewById(R.id.tv_save_audio))
        assertEquals(activity.getString(R.string.tip_no_selected_anchormen), ShadowToast.getTextOfLatestToast())
    }
}
