/*
 * Runs the app's own request and scan code under Robolectric against AppServer, which setUp starts
 * and tearDown stops around each test. Each test drives a real client call through the request or
 * scan helper. These helpers wrap the callback so that success or failure lands in an
 * AtomicReference, and await then idles the main looper until that reference is set. setUp must
 * run first: it fills AppConfig, reinitialises MmkvStore and registers proxy-backed statistics and
 * account services before the server starts. Failures come back as a "code message" string, so
 * tests tell outcomes apart by the result's type or by the code before the space.
 */
package server

import android.os.Looper
import app.service.ServiceProvider
import com.lib.base.util.AppConfig
import com.lib.base.util.MmkvStore
import com.lib.http.RequestCallback
import com.lib.service.services.IAccountService
import com.lib.service.services.IStatisticsService
import com.smart.scan.lib.IScanObjectCallback
import com.smart.scan.lib.ScanBox
import com.smart.scan.lib.data.Line
import com.smart.scan.lib.data.OutputData
import com.smart.scan.lib.data.OutputItemData
import com.smart.scan.lib.request.uploadScanFile
import com.telrovik.core.api.ConfigRequests
import com.telrovik.core.api.RecordApi
import com.telrovik.core.bean.HomeInfoEntity
import com.telrovik.core.bean.RecordTaskItem
import com.telrovik.core.bean.RecordTasksData
import com.telrovik.core.bean.RecordTasksRequestData
import com.telrovik.core.bean.TaskResult
import com.telrovik.core.bean.TextToAudioConfig
import com.telrovik.core.bean.TextToAudioRequestData
import java.io.File
import java.lang.reflect.Proxy
import java.net.URL
import java.util.concurrent.atomic.AtomicReference
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The app's own calls against the app server's stand-in (stubs/server). */
@RunWith(RobolectricTestRunner::class)
class AppServerTest {
    /**
     * A getter, so each use reads the application of the test now running instead of keeping one
     * from construction.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * Read once per test instance from the test resources; the !! fails construction if the
     * resource is absent.
     */
    private val image = javaClass.getResourceAsStream("/server/text.png")!!.readBytes()

    /**
     * Builds a java.lang.reflect.Proxy for interface T whose every method returns
     * answer(methodName); arguments are ignored, so overloads of one name share one answer.
     */
    private inline fun <reified T> fake(crossinline answer: (String) -> Any?): T =
        Proxy.newProxyInstance(T::class.java.classLoader, arrayOf(T::class.java)) { _, m, _ -> answer(m.name) } as T

    /**
     * Polls at most 1000 times with 10 ms sleeps, about 10 s in all; if nothing arrives it returns
     * whatever the reference holds, which can be null.
     */
    private fun <T> await(result: AtomicReference<T>): T {
        for (i in 0 until 1000) {
            if (result.get() != null) break
            // Callbacks posted to the main thread run only when its looper is idled here.
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        return result.get()
    }

    /** What one of the app's request calls answered: the data, or "code message". */
    private fun <T> request(call: (RequestCallback<T?>) -> Unit): Any? {
        val result = AtomicReference<Any>()
        call(object : RequestCallback<T?> {
            // A null payload is stored as the string "null" because await treats a null reference
            // as still waiting.
            override fun onSuccess(data: T?) = result.set(data ?: "null")
            // For example, code 403 with message "x" becomes "403 x", which the featureAuth test
            // splits at the space.
            override fun onFail(code: Int, message: String?) = result.set("$code $message")
        })
        return await(result)
    }

    /** What a scan callback was given: the data, or "code message". */
    private fun <T : OutputItemData> scan(box: ScanBox): Any {
        val result = AtomicReference<Any>()
        box.output(app, object : IScanObjectCallback<T> {
            // Unlike request, a null data is stored as null, so await keeps polling until its
            // limit runs out.
            override fun onSuccess(name: String, data: OutputData<T>?) = result.set(data)
            override fun onFail(name: String, code: Int, message: String?) = result.set("$code $message")
        })
        return await(result)
    }

    @Before
    fun setUp() {
        AppConfig.application = app
        AppConfig.appKey = "1.0.0"
        AppConfig.deviceId = "com.telrovik"
        AppConfig.fallbackChannelName = "local"
        // Reset before init, so each test's init starts with initialized set to false.
        MmkvStore.initialized = false
        MmkvStore.init(app)
        // get50Uid answers an empty string and getFirstGetUidIsEmpty answers 1; every other method
        // of this proxy returns null.
        ServiceProvider.registerService("/service/statistics", fake<IStatisticsService> {
            when (it) {
                "get50Uid" -> ""
                "getFirstGetUidIsEmpty" -> 1
                else -> null
            }
        })
        // getDeviceUid answers "device-1"; all other account methods return null.
        ServiceProvider.registerService("/service/account", fake<IAccountService> { if (it == "getDeviceUid") "device-1" else null })
        // Started only after AppConfig, MmkvStore and both services are in place.
        AppServer.start()
    }

    @After
    fun tearDown() = AppServer.stop()

    @Test
    fun configFetchFillsTheHomeData() {
        // The cast throws ClassCastException if the call failed and request returned a "code
        // message" string.
        val home = request<HomeInfoEntity> { ConfigRequests.fetchHomeConfig(it) } as HomeInfoEntity

        assertTrue(home.features.any { it.type == "TEXT_TO_AUDIO" && it.title.isNotEmpty() })
        assertTrue(home.features.all { it.link.startsWith("app://{scan_2345}/ar/activity/") })
        assertEquals(listOf("home", "document", "tool", "mine"), home.tabs.map { it.tabType })
        assertTrue(home.languages.size > 1)
        assertTrue(home.banners[0].image.startsWith("http://127.0.0.1:8360/static/"))
        // the trial settings pass no check
        assertFalse(home.isTrialMode)
        assertEquals(0, home.trialTime)
    }

    @Test
    fun uploadAndRecognitionOfAnImageGiveItsText() {
        // The PNG is first written to the cache folder because uploadScanFile takes a File.
        val file = File(app.cacheDir, "text.png").apply { writeBytes(image) }
        val uploaded = AtomicReference<String>()
        uploadScanFile(false, "WORD", mutableMapOf("mediaType" to "image/png"), file) { uploaded.set(it) }
        // The URL handed back must serve exactly the bytes that were uploaded.
        assertArrayEquals(image, URL(await(uploaded)).readBytes())

        // scan returns Any, so this cast is unchecked; a failure string would throw here instead.
        @Suppress("UNCHECKED_CAST")
        val lines = (scan<Line>(ScanBox("WORD", false).setImgData(image)) as OutputData<Line>).optItemList()!!

        assertEquals(listOf("Scan me 42", "Hello server"), lines.map { it.optName() })
        // A smaller top lies higher on the image, so the first line must sit above the second.
        assertTrue(lines[0].optPosition()!!.top < lines[1].optPosition()!!.top)
    }

    @Test
    fun textToSpeechTaskEndsWithAnAudioFile() {
        val config = request<TextToAudioConfig> { RecordApi.fetchTextToAudioConfig(it) } as TextToAudioConfig
        // The voice id is taken from the first anchormen entry, so the config call must succeed
        // first.
        val request = TextToAudioRequestData("你好，世界", config.anchormen!![0].id!!, 5, 5, 5, false)
        val task = request<TaskResult> { RecordApi.textToAudio(request, it) } as TaskResult
        // sync false means the result has to be fetched by polling the task below.
        assertFalse(task.sync!!)

        var record = RecordTaskItem()
        // At most 500 queries, 20 ms apart plus request time, ending as soon as the status reaches
        // STATUS_OK or a higher value.
        for (i in 0 until 500) {
            val tasks = request<RecordTasksData> { RecordApi.queryRecordTasks(RecordTasksRequestData(mutableListOf(task.taskId!!)), it) }
            record = (tasks as RecordTasksData).tasks!![0]
            if (record.status >= RecordTaskItem.STATUS_OK) break
            Thread.sleep(20)
        }
        assertEquals(RecordTaskItem.STATUS_OK, record.status)
        val mp3 = URL(record.result).readBytes()
        // A real audio file is expected: its URL ends in .mp3 and it is over 2000 bytes long.
        assertTrue(record.result!!.endsWith(".mp3") && mp3.size > 2000)
        // An MP3 carrying an ID3v2 tag begins with the bytes "ID3".
        assertEquals("ID3", String(mp3, 0, 3))
    }

    @Test
    fun featureAuthRefusesAVipFeatureToTheUnpaidAccount() {
        // Keeps the text before the first space, which for a failure is its code, e.g. "403 x"
        // gives "403".
        fun auth(type: String) = request<Any> { ConfigRequests.featureAuth(type, "home", it) }.toString().substringBefore(' ')

        assertEquals("403", auth("TEXT_TO_AUDIO"))
        assertEquals("403", auth("RECOG_FOOD"))
        // AUDIO_CUT must not be refused for the unpaid account, so its result must not start with
        // 40.
        assertFalse(auth("AUDIO_CUT").startsWith("40"))
        // After the account becomes VIP, the same TEXT_TO_AUDIO request is no longer refused.
        AppServer.setVip(true)
        assertFalse(auth("TEXT_TO_AUDIO").startsWith("40"))
    }

    @Test
    fun documentConversionUploadsThenConverts() {
        // Plain-text bytes, tagged by srcExt ".txt" and mediaType text/plain, go in as the
        // document; the result must point to a PDF.
        val outcome = scan<OutputItemData>(ScanBox("DOC_WORD_PDF", false).setImgData("Hello office".toByteArray())
            .putParam("srcExt", ".txt").putParam("mediaType", "text/plain"))

        @Suppress("UNCHECKED_CAST")
        val pdf = URL((outcome as OutputData<OutputItemData>).optResult()).readBytes()
        // Every PDF file begins with "%PDF".
        assertEquals("%PDF", String(pdf, 0, 4))
    }

    @Test
    fun unreadableImagesAndUnknownTasksFail() {
        // Three bytes are not a decodable image, so the scan must fail with code 500; the cast to
        // String throws if it succeeded.
        assertTrue((scan<Line>(ScanBox("WORD", false).setImgData(byteArrayOf(1, 2, 3))) as String).startsWith("500 "))
        // An unknown task id is answered with one task in STATUS_FAILED, not with a failure
        // callback.
        val tasks = request<RecordTasksData> { RecordApi.queryRecordTasks(RecordTasksRequestData(mutableListOf("none")), it) }
        assertEquals(RecordTaskItem.STATUS_FAILED, (tasks as RecordTasksData).tasks!![0].status)
    }
}
