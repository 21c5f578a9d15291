/*
 * Robolectric tests that drive the app's audio screens end to end against the local AppServer.
 * Before each test the server starts and the microphone permission is granted. `speak` then feeds
 * the shadowed AudioRecord with speech made by espeak-ng and converted by ffmpeg, and the tests
 * tap through record-to-text, audio translation, the voice changer, the cut, speed and fade
 * editors and the pick screen. They check the database rows the screens save and decode the saved
 * files with ffmpeg. Polling helpers drain the main looper while background work runs, and waits
 * of about 600 ms between clicks clear ClickUtils' app-wide debounce.
 */
package com.telrovik.core.ui

import android.Manifest
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import com.telrovik.R
import com.telrovik.core.ui.activity.FeatureEntryActivity
import com.telrovik.core.dao.DbHelper
import com.telrovik.core.ui.activity.AudioTransActivity
import com.telrovik.core.ui.activity.RecordToTextActivity
import com.telrovik.core.ui.activity.TextRecordResultActivity
import com.telrovik.core.ui.activity.MainActivity
import org.robolectric.android.controller.ActivityController
import android.widget.EditText
import com.telrovik.core.ui.activity.VoiceChangerActivity
import androidx.recyclerview.widget.RecyclerView
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAudioRecord
import server.AppServer
import com.lib.nui.NuiDialogSDK
import com.lib.record.recorder.AudioRecorder
import java.io.ByteArrayInputStream
import java.io.File
import com.lib.base.util.TimeUtils
import com.telrovik.core.dao.RecordEntity
import com.telrovik.core.dao.insertEntity
import com.telrovik.core.ui.activity.ResultActivity
import com.telrovik.core.ui.widget.RecordButton
import com.telrovik.core.utils.ActivityNavigator
import android.app.Activity
import android.widget.RadioGroup
import com.telrovik.core.ui.activity.AudioCutActivity
import com.telrovik.core.ui.activity.ChangeSpeedPitchActivity
import com.telrovik.core.ui.activity.FadeInOutActivity
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import com.telrovik.core.ui.activity.AudioPickActivity
import com.telrovik.core.ui.dialog.AudioFormatDialog
import com.telrovik.core.storage.getRecordsDir
import java.time.Duration

/** The audio screens: record to text, voice changer, audio editing; the app server stand-in answers. */
@RunWith(RobolectricTestRunner::class)
class AudioScreensTest {

    /** The main screens a test opened, closed after it. */
    private val screens = ArrayList<ActivityController<out Activity>>()

    /**
     * Runs before every test. The recording screens here need the microphone, so its permission is
     * granted up front.
     */
    @Before
    fun startServer() {
        AppServer.start()
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO)
    }

    @After
    fun stopServer() {
        // Main screens opened through `main` are taken down in lifecycle order: pause, then stop,
        // then destroy.
        screens.forEach { it.pause().stop().destroy() }
        // Resets the VIP flag, so tests that never set it, such as the gate tests, start as a
        // non-VIP user.
        AppServer.setVip(false)
        AppServer.stop()
        NuiDialogSDK.getInstance().release() // the recognizer and the recorder are the app's singletons
        AudioRecorder.getInstance().stop()
        Thread.sleep(600) // ClickUtils' last click is app-wide: leave none behind
    }

    /**
     * Polls against the wall clock. Each round runs every main-looper task that is already due,
     * checks `done`, then sleeps 20 ms so recogniser, server and ffmpeg threads can get on. The
     * looper's clock is not moved, so delayed posts stay queued; `runUntil` moves it. With `{
     * false }` it is a plain wait that still drains the looper, e.g. `idleUntil(600) { false }`
     * takes about 600 ms.
     */
    private fun idleUntil(ms: Long, done: () -> Boolean): Boolean {
        val end = System.currentTimeMillis() + ms
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return true
            Thread.sleep(20)
        }
        return false
    }

    /** A feature screen's intent with the extras its entry helper reads. */
    private fun <T> entry(cls: Class<T>, type: String, name: String) =
        Intent(RuntimeEnvironment.getApplication(), cls).putExtra("key_type", type)
            .putExtra("key_feature_name", name).putExtra("key_statistics_type", type.lowercase())

    /** The microphone hears the words, spoken by espeak-ng, as 16 kHz mono PCM, then silence. */
    private fun speak(words: String) {
        // Scratch WAV for espeak-ng's output. Only the converted PCM is kept.
        val wav = File.createTempFile("speech", ".wav")
        // Speaks at 130 words a minute into the WAV. A non-zero exit code, for example when
        // espeak-ng is not installed, fails the test here.
        assertEquals(0, ProcessBuilder("espeak-ng", "-s", "130", "-w", wav.path, words).start().waitFor())
        // ffmpeg resamples to 16 kHz mono signed 16-bit little-endian raw samples and writes them
        // to stdout. `-v error` keeps its log quiet.
        val pcm = ProcessBuilder("ffmpeg", "-v", "error", "-i", wav.path, "-ar", "16000", "-ac", "1", "-f", "s16le", "-")
            .start().inputStream.readAllBytes()
        // One stream serves both read methods below, so the speech is heard once. Everything read
        // after it runs out is silence.
        val audio = ByteArrayInputStream(pcm)
        // The source is global to the shadow, so `speak` must run before a screen starts
        // recording.
        ShadowAudioRecord.setSource(object : ShadowAudioRecord.AudioRecordSource {
            override fun readInShortArray(data: ShortArray, offset: Int, size: Int, blocking: Boolean): Int {
                // Paces reads like a real microphone at 16 samples a millisecond. For example,
                // 1600 samples wait 100 ms.
                Thread.sleep(size / 16L) // as fast as a microphone gives it
                // Builds each sample from two little-endian bytes. Once fewer than two bytes
                // remain, the sample is zero.
                for (i in 0 until size) data[offset + i] = if (audio.available() >= 2) (audio.read() or (audio.read() shl 8)).toShort() else 0
                return size
            }

            override fun readInByteArray(data: ByteArray, offset: Int, size: Int, blocking: Boolean): Int {
                // At 16 kHz and two bytes a sample, 32 bytes last a millisecond. For example, 3200
                // bytes wait 100 ms.
                Thread.sleep(size / 32L)
                // `n` is -1 at the end of the stream. `maxOf(n, 0)` then starts the zero fill at
                // `offset`, so the whole request becomes silence.
                val n = audio.read(data, offset, size)
                if (n < size) data.fill(0, offset + maxOf(n, 0), offset + size)
                // Always reports a full read, so the recorder sees an endless stream rather than
                // an end of input.
                return size
            }
        })
    }

    /**
     * VIP is not set, so the record button must not start recording.
     */
    @Test
    fun recordToTextStartsBehindTheVipGate() {
        val activity = Robolectric.buildActivity(RecordToTextActivity::class.java,
            entry(RecordToTextActivity::class.java, "RECORD_TO_TEXT", "Record to text")).setup().get()
        // The extras built by `entry` are parsed by FeatureEntryActivity into `entryData`.
        assertEquals("RECORD_TO_TEXT", (activity as FeatureEntryActivity).entryData!!.type)
        val language = activity.findViewById<TextView>(R.id.tv_lang_chose)
        // The language label fills in asynchronously. A non-empty label is the sign that the
        // screen is ready for input.
        assertTrue(idleUntil(5000) { language.text.isNotEmpty() })

        idleUntil(600) { false } // past ClickUtils' debounce
        activity.findViewById<View>(R.id.v_record_button).performClick()
        val app = shadowOf(RuntimeEnvironment.getApplication())
        // The gate starts another screen instead of recording. Only the fact that something was
        // started is checked.
        assertTrue(idleUntil(5000) { app.peekNextStartedActivity() != null })
        // The save button appears only once recording has begun, so GONE shows that it never
        // began.
        assertEquals(View.GONE, activity.findViewById<View>(R.id.ll_save_btn).visibility)
    }

    /**
     * Records the speech on the record-to-text screen of the intent (once the label shows the
     * languages) until its text views have heard it, saves, and opens the result page it starts;
     * the saved recording must decode to the speech's length. Returns the page and the live texts.
     */
    private fun recordSaveAndOpen(intent: Intent, languageLabel: Int, texts: List<Int>): Pair<TextRecordResultActivity, List<String>> {
        // The speech is set up before the screen is built, so recording starts on it.
        speak("hello world. open the door.")
        val activity = Robolectric.buildActivity(RecordToTextActivity::class.java, intent).setup().get()
        val language = activity.findViewById<TextView>(languageLabel)
        assertTrue(idleUntil(5000) { language.text.isNotEmpty() })
        press(activity.findViewById(R.id.v_record_button))
        val views = texts.map { activity.findViewById<TextView>(it) }
        // Recognition can take up to 30 s. Every listed text view must hold text before saving.
        assertTrue(idleUntil(30000) { views.all { it.text.isNotBlank() } })
        // The live texts are taken before saving, for comparison with the result page.
        val heard = views.map { it.text.toString() }
        press(activity.findViewById(R.id.ll_save_btn))

        val app = shadowOf(RuntimeEnvironment.getApplication())
        // `peekNextStartedActivity` leaves the intent queued. `nextStartedActivity` on the next
        // line takes it off.
        assertTrue(idleUntil(10000) { app.peekNextStartedActivity() != null })
        val started = app.nextStartedActivity
        assertEquals(TextRecordResultActivity::class.java.name, started.component!!.className)
        // The intent's `resultId` is the saved row's id. The -1 default would make `queryById`
        // find nothing and fail on `!!`.
        val saved = DbHelper.instance.getRecordDao()!!.queryById(started.getLongExtra("resultId", -1))!!
        // `samples` decodes at 8 kHz, so the sample count divided by 8000 gives seconds. For
        // example, 20000 samples are 2.5 s.
        val seconds = samples(saved.srcPath!!).size / 8000.0
        assertTrue("the recording lasts $seconds s", saved.srcPath!!.endsWith(".mp3") && seconds > 2)
        // ShadowMediaPlayer only prepares data sources it was told about. The length goes in
        // milliseconds, e.g. 2.5 s becomes 2500.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(saved.srcPath), ShadowMediaPlayer.MediaInfo((seconds * 1000).toInt(), 0))
        return Robolectric.buildActivity(TextRecordResultActivity::class.java, started).setup().get() to heard
    }

    /** The result page shows the texts (in these views) and plays the recording. */
    private fun assertShowsAndPlays(page: TextRecordResultActivity, texts: List<Int>, heard: List<String>) {
        val views = texts.map { page.findViewById<TextView>(it) }
        // Texts are compared trimmed, so leading or trailing whitespace added by the page does not
        // matter.
        assertTrue(idleUntil(5000) { views.map { it.text.toString().trim() } == heard.map { it.trim() } })
        page.findViewById<View>(R.id.et_text).clearFocus()
        val play = page.findViewById<RecordButton>(R.id.v_record_button)
        press(play)
        // Pressing play must bring the page's RecordButton to STARTED within 2 s.
        assertTrue(idleUntil(2000) { play.state == RecordButton.State.STARTED })
    }

    @Test
    fun recordToTextTurnsSpeechIntoLiveTextAndSavesItBesideTheRecording() {
        // VIP lets the record button past the gate that the first test hits.
        AppServer.setVip(true)
        val (page, heard) = recordSaveAndOpen(entry(RecordToTextActivity::class.java, "RECORD_TO_TEXT", "Record to text"),
            R.id.tv_lang_chose, listOf(R.id.tv_text))
        assertShowsAndPlays(page, listOf(R.id.et_text), heard)
    }

    @Test
    fun recordTranslationFromTheToolsTabSavesBothTextsBesideTheRecording() {
        AppServer.setVip(true)
        // Opening a tool from the main screen would otherwise stop to ask for the phone state
        // first.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE)
        val started = openTool("录音翻译")
        assertEquals(RecordToTextActivity::class.java.name, started.component!!.className)
        val (page, heard) = recordSaveAndOpen(started, R.id.tv_tar_lang, listOf(R.id.tv_text, R.id.tv_trans_text))
        // The second text view holds the translation, which starts with its language-pair tag.
        assertTrue(heard[1].startsWith("[zh→en]"))
        assertShowsAndPlays(page, listOf(R.id.et_text, R.id.et_trans_text), heard)
    }

    /** The main screen opened on a tab. */
    private fun main(tab: String) = Robolectric.buildActivity(MainActivity::class.java,
        Intent(RuntimeEnvironment.getApplication(), MainActivity::class.java).putExtra("cmd", tab)).setup().also { screens.add(it) }

    /** Taps the tool with this title on the main screen's tools tab; the screen that ARouter starts. */
    private fun openTool(title: String): Intent {
        giveARouterThisApp()
        val root = main("tool").get().window.decorView
        var tool: View? = null
        // The tools tab fills its cards asynchronously. The lambda stores the card it finds in
        // `tool` for use after the wait.
        assertTrue(idleUntil(5000) { tool = findCard(root, title); tool != null })
        press(tool!!)
        val app = shadowOf(RuntimeEnvironment.getApplication())
        // The route is started off the main thread, so the test polls for it.
        assertTrue(idleUntil(10000) { app.peekNextStartedActivity() != null })
        return app.nextStartedActivity
    }

    /** Records the speech on the voice changer and saves it with the timbre at this place of the list; the record kept for its task. */
    private fun recordVoice(timbre: Int): RecordEntity {
        speak("good morning everyone")
        val dao = DbHelper.instance.getRecordDao()!!
        // Ids present before recording, so that the new row can be told apart afterwards.
        val before = dao.queryAll()!!.map { it.id }
        val activity = Robolectric.buildActivity(VoiceChangerActivity::class.java,
            entry(VoiceChangerActivity::class.java, "VOICE_CHANGER", "Voice changer")).setup().get()
        val timbres = activity.findViewById<RecyclerView>(R.id.rv_timbres)
        // Positions count from 0, so the list must have more than `timbre` items for that position
        // to exist.
        assertTrue(idleUntil(5000) { (timbres.adapter?.itemCount ?: 0) > timbre })
        val button = activity.findViewById<RecordButton>(R.id.v_record_button)
        press(button)
        assertTrue(idleUntil(5000) { button.state == RecordButton.State.STARTED })
        // Leaves 2.5 s for the spoken words to be recorded.
        idleUntil(2500) { false } // the speech
        // Without a measure and layout the RecyclerView binds no holders, and
        // `findViewHolderForAdapterPosition` would return null.
        timbres.measure(0, 0); timbres.layout(0, 0, 1000, 200)
        press(timbres.findViewHolderForAdapterPosition(timbre)!!.itemView)
        idleUntil(100) { false }
        press(activity.findViewById(R.id.ll_save_btn))
        var saved: RecordEntity? = null
        // Polls up to 20 s for a row whose id was not there before.
        assertTrue(idleUntil(20000) { saved = dao.queryAll()!!.firstOrNull { it.id !in before }; saved != null })
        idleUntil(500) { false }
        assertTrue(ShadowDialog.getLatestDialog().isShowing) // the task runs on: look at it later
        // Progress 2 with a task id is the state of a saved record whose remote change is still
        // pending. Progress 3 follows once the result is fetched.
        assertTrue(saved!!.progress == 2 && !saved!!.taskId.isNullOrEmpty())
        return saved!!
    }

    @Test
    fun voiceChangerRecordsTheVoiceAndEachTimbreChangesIt() {
        AppServer.setVip(true)
        // Two recordings with different timbres, so their outputs can be compared with each other.
        val records = listOf(recordVoice(1), recordVoice(2))
        val dao = DbHelper.instance.getRecordDao()!!
        val documents = main("document") // the records tab asks for the pending tasks' results
        // Up to 60 rounds of about half a second each. Each pause and resume makes the records tab
        // ask again for the pending results.
        for (i in 0 until 60) {
            if (records.all { dao.queryById(it.id)!!.progress == 3 }) break
            documents.pause().resume()
            idleUntil(500) { false }
        }
        assertTrue(records.all { dao.queryById(it.id)!!.progress == 3 }) // changed and downloaded
        // The source is raw PCM with no header, so its format is passed as ffmpeg input options.
        val original = samples(records[0].srcPath!!, "-f", "s16le", "-ar", "16000", "-ac", "1")
        // More than 16000 samples at 8 kHz is over 2 s. A peak above 1000 shows that the recording
        // is not silence.
        assertTrue(original.size > 16000 && original.maxOf { Math.abs(it.toInt()) } > 1000) // the voice was recorded
        val changed = records.map { samples(dao.queryById(it.id)!!.resPath!!) }
        assertTrue(changed.all { it.size > 16000 && !it.contentEquals(original) })
        // Different timbres must give different outputs.
        assertTrue(!changed[0].contentEquals(changed[1]))
        // At 8 samples a millisecond, `size / 8` is the length in ms. For example, 24000 samples
        // are 3000 ms.
        records.forEachIndexed { i, record -> playsOnTheResultPage(dao.queryById(record.id)!!, changed[i].size / 8) }
    }

    @Test
    fun audioTransRecordsRecognisesAndTranslates() {
        AppServer.setVip(true)
        speak("hello world. open the door.")
        val activity = Robolectric.buildActivity(AudioTransActivity::class.java,
            entry(AudioTransActivity::class.java, "AUDIO_TRANS", "Audio translate")).setup().get()
        idleUntil(600) { false } // past ClickUtils' debounce
        // Tapping the content area starts recording. The to-text button appears once it runs.
        activity.findViewById<View>(R.id.cl_content).performClick()
        val toText = activity.findViewById<View>(R.id.tv_audio_to_text)
        assertTrue(idleUntil(5000) { toText.visibility == View.VISIBLE })
        idleUntil(3000) { false } // three seconds of speech
        // Stops recording and asks for recognition.
        toText.performClick()
        val text = activity.findViewById<EditText>(R.id.et_text)
        assertTrue(idleUntil(30000) { text.text.isNotBlank() })

        idleUntil(600) { false } // past ClickUtils' debounce
        activity.findViewById<View>(R.id.tv_text_trans).performClick()
        val app = shadowOf(RuntimeEnvironment.getApplication())
        assertTrue(idleUntil(10000) { app.peekNextStartedActivity() != null })
        assertEquals("com.telrovik.core.ui.activity.TextRecordResultActivity", app.nextStartedActivity.component!!.className)
        // `single` also asserts that exactly one AUDIO_TRANS row was saved.
        val saved = DbHelper.instance.getRecordDao()!!.queryAll()!!.single { it.type == "AUDIO_TRANS" }
        assertTrue(File(saved.resPath!!).readText().isNotEmpty())
    }

    @Test
    fun audioTransSaysSoWhenTheUploadFails() {
        AppServer.setVip(true)
        speak("one")
        val activity = Robolectric.buildActivity(AudioTransActivity::class.java,
            entry(AudioTransActivity::class.java, "AUDIO_TRANS", "Audio translate")).setup().get()
        idleUntil(600) { false } // past ClickUtils' debounce
        activity.findViewById<View>(R.id.cl_content).performClick()
        val toText = activity.findViewById<View>(R.id.tv_audio_to_text)
        assertTrue(idleUntil(5000) { toText.visibility == View.VISIBLE })
        idleUntil(1000) { false }
        // The server is stopped after recording but before the to-text tap, so the upload is what
        // fails.
        AppServer.stop()
        toText.performClick()
        val failed = activity.getString(R.string.tip_task_failed_then_retry)
        assertTrue(idleUntil(10000) { ShadowToast.getTextOfLatestToast() == failed })
        // No recognised text may appear after the failure.
        assertTrue(activity.findViewById<EditText>(R.id.et_text).text.isEmpty())
    }

    /** The record opens on the audio result page with its title and length (ms), and plays. */
    private fun playsOnTheResultPage(record: RecordEntity, ms: Int) {
        // The player reports this length, which the page shows as the total time.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(record.resPath), ShadowMediaPlayer.MediaInfo(ms, 0))
        ActivityNavigator.openResult(record, "audio")
        // `nextStartedActivity` removes the intent that `openResult` queued.
        val intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(ResultActivity::class.java.name, intent.component!!.className)

        val activity = Robolectric.buildActivity(ResultActivity::class.java, intent).setup().get()
        assertEquals(record.title, activity.findViewById<TextView>(R.id.tv_editable_title).text.toString())
        val total = activity.findViewById<TextView>(R.id.tv_total_time)
        // The total time is filled in once the player is prepared. The expected text comes from
        // the same formatter.
        assertTrue(idleUntil(5000) { total.text == TimeUtils.formatDuration(ms.toLong()) })
        val play = activity.findViewById<RecordButton>(R.id.v_record_button)
        press(play)
        assertTrue(idleUntil(2000) { play.state == RecordButton.State.STARTED })
    }

    @Test
    fun aSavedAudioRecordOpensOnTheResultPageAndPlays() {
        val wav = tone(4.0)
        // The same WAV serves as source and result. Progress 3 marks a finished record.
        val record = RecordEntity(title = "Voice changer 1", type = "VOICE_CHANGER", srcPath = wav.path, resPath = wav.path, progress = 3)
        insertEntity(record)
        playsOnTheResultPage(record, 4000)
    }

    @Test
    fun theResultPageClosesWhenTheRecordIsGone() {
        // No row has this id, so the page has no data.
        val intent = Intent(RuntimeEnvironment.getApplication(), ResultActivity::class.java).putExtra("resultId", 99999L)
        val activity = Robolectric.buildActivity(ResultActivity::class.java, intent).setup().get()
        // The page finishes during setup and shows the data-exception toast.
        assertTrue(activity.isFinishing)
        assertEquals(activity.getString(R.string.tip_data_exception), ShadowToast.getTextOfLatestToast())
    }

    /** A tone of the given seconds as a 16 kHz mono WAV (in the given file), which the player stand-in knows the length of. */
    private fun tone(seconds: Double, file: File = File.createTempFile("tone", ".wav")): File {
        // A 440 Hz sine. `-y` overwrites the file, which `createTempFile` has already made and
        // which `recorded` may reuse by name.
        assertEquals(0, ProcessBuilder("ffmpeg", "-v", "error", "-y", "-f", "lavfi", "-i", "sine=frequency=440:duration=$seconds",
            "-ar", "16000", "-ac", "1", file.path).start().waitFor())
        // The length goes in ms. For example, 3.846 s registers as 3846.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.path), ShadowMediaPlayer.MediaInfo((seconds * 1000).toInt(), 0))
        return file
    }

    /** A file's sound as 8 kHz mono samples (8000 a second); input options (a raw file's format) are given before it. */
    private fun samples(path: String, vararg input: String): ShortArray {
        // Options in `input` come before `-i`, so they describe the input file. The output is
        // always 8 kHz mono s16le on stdout.
        val pcm = ProcessBuilder(listOf("ffmpeg", "-v", "error", *input, "-i", path, "-ar", "8000", "-ac", "1", "-f", "s16le", "-"))
            .start().inputStream.readAllBytes()
        // Little-endian: the low byte is masked with 0xff so its sign is not extended, and the
        // high byte keeps the sign. For example, 0x34, 0x12 gives 4660, and 0x00, 0xFF gives -256.
        return ShortArray(pcm.size / 2) { ((pcm[2 * it].toInt() and 0xff) or (pcm[2 * it + 1].toInt() shl 8)).toShort() }
    }

    /** An editor on the audio file, once the player has its length (shown as the total time). */
    private fun <T : Activity> editor(cls: Class<T>, type: String, audioPath: String, total: String): T {
        // The feature name is the lowercased type. `audioPath` names the file to edit.
        val activity = Robolectric.buildActivity(cls, entry(cls, type, type.lowercase()).putExtra("audioPath", audioPath)).setup().get()
        // The total-time label matching `total` shows that the player has the file's length.
        assertTrue(idleUntil(5000) { activity.findViewById<TextView>(R.id.tv_total_time).text == total })
        return activity
    }

    /**
     * Clicks the button inside the given stepper view, `times` times over, with no waits between
     * clicks.
     */
    private fun tap(activity: Activity, stepper: Int, button: Int, times: Int = 1) =
        repeat(times) { activity.findViewById<View>(stepper).findViewById<View>(button).performClick() }

    /** Done is pressed; the result page is opened for the saved record, whose file is returned. */
    private fun doneAndResult(activity: Activity, type: String): String {
        idleUntil(600) { false } // past ClickUtils' debounce
        // One tap on Done after the debounce wait.
        activity.findViewById<View>(R.id.ll_done_btn).performClick()
        val app = shadowOf(RuntimeEnvironment.getApplication())
        // Export runs ffmpeg in the background, so up to 20 s are allowed.
        assertTrue(idleUntil(20000) { app.peekNextStartedActivity() != null })
        val started = app.nextStartedActivity
        assertEquals("com.telrovik.core.ui.activity.ResultActivity", started.component!!.className)
        // `single` requires exactly one saved row of this type.
        val saved = DbHelper.instance.getRecordDao()!!.queryAll()!!.single { it.type == type }
        // The result page must be opened for that same row.
        assertEquals(saved.id, started.getLongExtra("resultId", -1))
        // The editor closes itself once it hands over to the result page.
        assertTrue(activity.isFinishing)
        return saved.resPath!!
    }

    @Test
    fun audioCutKeepsTheSelectedRange() {
        // The label shows whole seconds, so 3.846 s reads "00:03".
        val activity = editor(AudioCutActivity::class.java, "AUDIO_CUT", tone(3.846).path, "00:03")
        tap(activity, R.id.v_start_time, R.id.iv_add) // from 1 s
        tap(activity, R.id.v_end_time, R.id.iv_reduce) // to 2.846 s
        // 2.846 − 1 = 1.846 s kept, which is about 14768 samples at 8 kHz. The 0.005 s tolerance
        // is 40 samples.
        assertEquals(1.846, samples(doneAndResult(activity, "AUDIO_CUT")).size / 8000.0, 0.005)
    }

    @Test
    fun audioCutRemovesTheSelectedRangeAndKeepsBothEnds() {
        val activity = editor(AudioCutActivity::class.java, "AUDIO_CUT", tone(4.0).path, "00:04")
        // Switches from keeping the range to deleting it.
        activity.findViewById<RadioGroup>(R.id.rg_cut_mode).check(R.id.rb_mode_del_selected)
        tap(activity, R.id.v_start_time, R.id.iv_add) // 1 s ..
        tap(activity, R.id.v_end_time, R.id.iv_reduce, 2) // .. 2 s removed
        // 4 s minus the removed 1 s to 2 s range leaves 3 s.
        assertEquals(3.0, samples(doneAndResult(activity, "AUDIO_CUT")).size / 8000.0, 0.1)
    }

    @Test
    fun changeSpeedPitchExportsAFasterClip() {
        val activity = editor(ChangeSpeedPitchActivity::class.java, "AUDIO_SPEED", tone(3.0).path, "00:03")
        tap(activity, R.id.v_speed, R.id.iv_add, 10) // 1.5x
        assertEquals("1.50X", activity.findViewById<View>(R.id.v_speed).findViewById<TextView>(R.id.tv_value).text)
        // 3 s played at 1.5× lasts 3 / 1.5 = 2 s.
        assertEquals(2.0, samples(doneAndResult(activity, "AUDIO_SPEED")).size / 8000.0, 0.1)
    }

    @Test
    fun fadeInOutFadesBothEnds() {
        val activity = editor(FadeInOutActivity::class.java, "AUDIO_FADE", tone(3.0).path, "00:03")
        tap(activity, R.id.v_fade_in, R.id.iv_add, 2) // 1 s
        tap(activity, R.id.v_fade_out, R.id.iv_add, 2) // 1 s
        val out = samples(doneAndResult(activity, "AUDIO_FADE"))
        // Mean absolute sample over 400 samples, which is 50 ms at 8 kHz.
        fun loudness(from: Int) = (from until from + 400).sumOf { Math.abs(out[it].toInt()) } / 400
        assertEquals(3.0, out.size / 8000.0, 0.1)
        // Sample 12000 is 1.5 s in, mid-clip and full volume. The first 50 ms must be under a
        // quarter of that.
        assertTrue(loudness(0) * 4 < loudness(12000))
        // The last 400 samples must be under a quarter as loud as the middle too.
        assertTrue(loudness(out.size - 400) * 4 < loudness(12000))
    }

    @Test
    fun audioEditorsCloseWithoutAnAudioFile() {
        for (cls in listOf(AudioCutActivity::class.java, ChangeSpeedPitchActivity::class.java, FadeInOutActivity::class.java)) {
            // No `audioPath` extra is given, so each editor has nothing to open.
            val activity = Robolectric.buildActivity(cls, entry(cls, "AUDIO_CUT", "cut")).setup().get()
            assertTrue(activity.isFinishing)
            assertEquals(activity.getString(R.string.tip_data_exception), ShadowToast.getTextOfLatestToast())
        }
    }

    @Test
    fun audioEditorsSayTheTaskFailedOnAFileThatIsNoAudio() {
        // A text file with a .wav name that the player is still told is 3 s long, so the editor
        // opens normally.
        val broken = File.createTempFile("broken", ".wav").apply { writeText("no audio here") }.path
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(broken), ShadowMediaPlayer.MediaInfo(3000, 0))
        val failed = RuntimeEnvironment.getApplication().getString(R.string.tip_task_failed)
        val fade = editor(FadeInOutActivity::class.java, "AUDIO_FADE", broken, "00:03")
        // A non-zero fade, so Done has an export to attempt.
        tap(fade, R.id.v_fade_in, R.id.iv_add)
        idleUntil(600) { false } // past ClickUtils' debounce
        fade.findViewById<View>(R.id.ll_done_btn).performClick()
        assertTrue(idleUntil(10000) { ShadowToast.getTextOfLatestToast() == failed })
        val speed = editor(ChangeSpeedPitchActivity::class.java, "AUDIO_SPEED", broken, "00:03")
        tap(speed, R.id.v_pitch, R.id.iv_reduce)
        idleUntil(600) { false }
        // Both failures show the same text. Clearing the toast keeps the second check from passing
        // on the first toast.
        ShadowToast.reset()
        speed.findViewById<View>(R.id.ll_done_btn).performClick()
        assertTrue(idleUntil(10000) { ShadowToast.getTextOfLatestToast() == failed })
        // After a failure the editors stay open, and no result page is started.
        assertTrue(!fade.isFinishing && !speed.isFinishing)
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() == null)
    }

    /** As idleUntil, with the main looper's clock moved on too (the list's pull-to-refresh runs on delays and animations). */
    private fun runUntil(ms: Long, done: () -> Boolean): Boolean {
        // Like `idleUntil`, except that `idleFor` moves the looper's clock 50 ms each round, so
        // delayed posts and animations also run.
        val end = System.currentTimeMillis() + ms
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            if (done()) return true
            Thread.sleep(20)
        }
        return false
    }

    /** A tone (a second unless given) where the pick screen's own list looks (the records folder). */
    private fun recorded(name: String, seconds: Double = 1.0) = tone(seconds, File(getRecordsDir(), name))

    /** The rows of a list, laid out. */
    private fun rows(list: RecyclerView): List<View> {
        // A 1000×2000 px layout makes the rows bind. A row that falls outside it would have no
        // holder and fail on `!!`.
        list.measure(0, 0); list.layout(0, 0, 1000, 2000)
        return (0 until list.adapter!!.itemCount).map { list.findViewHolderForAdapterPosition(it)!!.itemView }
    }

    /** Opens the pick screen for the feature and taps the file in its first list (the app's own files). */
    private fun pick(type: String, file: File): AudioPickActivity {
        val activity = Robolectric.buildActivity(AudioPickActivity::class.java,
            entry(AudioPickActivity::class.java, type, "Audio")).setup().get()
        // Runs the looper's clock until the app's file list has loaded at least one row.
        assertTrue(runUntil(5000) { (activity.findViewById<RecyclerView>(R.id.rv_list)?.adapter?.itemCount ?: 0) > 0 })
        // `single` fails if no row, or more than one row, has the file's name.
        press(rows(activity.findViewById(R.id.rv_list)).single { it.findViewById<TextView>(R.id.tv_name).text == file.name })
        return activity
    }

    @Test
    fun audioPickConvertsThePickedFileAndOpensTheResult() {
        // The file goes into the records folder, which the pick screen lists first.
        val wav = recorded("tone.wav")
        pick("AUDIO_FORMAT", wav)
        assertTrue(runUntil(5000) { ShadowDialog.getLatestDialog() is AudioFormatDialog })
        // Row 0 of the format dialog is MP3.
        press(rows(ShadowDialog.getLatestDialog().findViewById(R.id.rv_list))[0]) // MP3

        val app = shadowOf(RuntimeEnvironment.getApplication())
        assertTrue(runUntil(20000) { app.peekNextStartedActivity() != null })
        val started = app.nextStartedActivity
        assertEquals("com.telrovik.core.ui.activity.ResultActivity", started.component!!.className)
        val saved = DbHelper.instance.getRecordDao()!!.queryAll()!!.single { it.type == "AUDIO_FORMAT" }
        assertEquals(saved.id, started.getLongExtra("resultId", -1))
        // The picked file is kept as the source. The converted MP3 is the result.
        assertEquals(wav.path, saved.srcPath)
        assertTrue(saved.resPath!!.endsWith(".mp3") && File(saved.resPath!!).length() > 0)
    }

    @Test
    fun audioPickKeepsTheFormatDialogWhenTheFileHasThatFormat() {
        val activity = pick("AUDIO_FORMAT", recorded("tone.wav"))
        assertTrue(runUntil(5000) { ShadowDialog.getLatestDialog() is AudioFormatDialog })
        val dialog = ShadowDialog.getLatestDialog()
        // Row 1 is WAV, which is the same format as the picked file.
        press(rows(dialog.findViewById(R.id.rv_list))[1]) // WAV
        runUntil(200) { false }
        assertEquals(activity.getString(R.string.tip_transfer_in_same_format, "WAV"), ShadowToast.getTextOfLatestToast())
        // On the same-format toast the dialog stays open for another choice.
        assertTrue(dialog.isShowing)
    }

    @Test
    fun audioPickToTextWaitsBehindTheVipGate() {
        // Not VIP, so picking for text must not produce a result.
        pick("AUDIO_TO_TEXT", recorded("tone.wav"))
        val app = shadowOf(RuntimeEnvironment.getApplication())
        assertTrue(runUntil(5000) { app.peekNextStartedActivity() != null })
        // Whatever screen starts, it is not the text result page.
        assertTrue(app.nextStartedActivity.component?.className != "com.telrovik.core.ui.activity.TextRecordResultActivity")
        assertTrue(DbHelper.instance.getRecordDao()!!.queryAll()!!.none { it.type == "AUDIO_TO_TEXT" })
    }

    @Test
    fun audioPickTurnsAwayFilesTheJobCannotTake() {
        // An empty type is read as having no feature.
        val activity = pick("", recorded("tone.wav")) // an entry with no feature type
        val noType = activity.getString(R.string.tip_data_exception)
        assertTrue(runUntil(2000) { ShadowToast.getTextOfLatestToast() == noType })

        // 0.1 s at 16 kHz mono 16-bit is 0.1 × 16000 × 2 = 3200 bytes of samples.
        pick("AUDIO_COMPRESS", recorded("short.wav", 0.1)) // under 15000 bytes
        val small = activity.getString(R.string.tip_file_too_small_to_compress)
        assertTrue(runUntil(5000) { ShadowToast.getTextOfLatestToast() == small })

        // An empty file, so the fade job sees no length.
        File(getRecordsDir(), "empty.mp3").createNewFile()
        pick("AUDIO_FADE", File(getRecordsDir(), "empty.mp3"))
        val short = activity.getString(R.string.tip_duration_too_short_to_fade)
        assertTrue(runUntil(5000) { ShadowToast.getTextOfLatestToast() == short })

        File(getRecordsDir(), "bad.mp3").writeText("not audio")
        // Text named .mp3, so the invert job fails when it runs.
        pick("AUDIO_INVERT", File(getRecordsDir(), "bad.mp3"))
        val failed = activity.getString(R.string.tip_task_failed)
        assertTrue(runUntil(10000) { ShadowToast.getTextOfLatestToast() == failed })
        // None of the refused picks may leave a row behind.
        assertTrue(DbHelper.instance.getRecordDao()!!.queryAll()!!.none { it.type in listOf("AUDIO_COMPRESS", "AUDIO_FADE", "AUDIO_INVERT") })
    }

    @Test
    fun audioPickSearchesAndSortsItsList() {
        recorded("alpha.wav"); recorded("beta.wav")
        val activity = Robolectric.buildActivity(AudioPickActivity::class.java,
            entry(AudioPickActivity::class.java, "AUDIO_FORMAT", "Audio")).setup().get()
        // Only the two test files are kept, so other files in the folder don't change the
        // comparison.
        val names = { rows(activity.findViewById(R.id.rv_list)).map { it.findViewById<TextView>(R.id.tv_name).text.toString() }
            .filter { it == "alpha.wav" || it == "beta.wav" } }
        assertTrue(runUntil(5000) { (activity.findViewById<RecyclerView>(R.id.rv_list)?.adapter?.itemCount ?: 0) > 1 })
        // A lowercase name matching "BET" shows that the search ignores case.
        activity.findViewById<EditText>(R.id.et_input).setText("BET")
        assertTrue(runUntil(2000) { names() == listOf("beta.wav") })
        // Clearing the search brings both files back before sorting.
        press(activity.findViewById(R.id.iv_clear_input))

        val mask = activity.findViewById<View>(R.id.fl_fragment_mask)
        for ((order, sorted) in listOf(4 to listOf("alpha.wav", "beta.wav"), 5 to listOf("beta.wav", "alpha.wav"))) {
            press(activity.findViewById(R.id.inc_order)) // the sort panel
            // The mask is shown while the sort panel is open.
            assertTrue(runUntil(2000) { mask.visibility == View.VISIBLE })
            press(rows(activity.findViewById(R.id.rv_file_order))[order]) // by name, then by name backwards
            // Picking a sort order reorders the list and hides the panel again.
            assertTrue(runUntil(2000) { names() == sorted && mask.visibility == View.GONE })
        }
    }
}
