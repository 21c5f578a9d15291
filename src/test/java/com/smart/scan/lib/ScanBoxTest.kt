/*
 * Runs ScanBox requests against a MockWebServer on a fixed local port. It checks what reaches the
 * callbacks, the requests that were sent, and the statistics events. setUp fills AppConfig,
 * re-initialises the key-value store, and registers proxies for the statistics and account
 * services, all before any ScanBox call. Responses carry a code, a message and data, with the data
 * AES-encrypted unless a test asks for plain text. Outcome polls the main looper until a callback
 * fires, since results may be posted there.
 */
package com.smart.scan.lib

import android.os.Looper
import app.service.ServiceProvider
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.lib.base.util.AesUtils
import com.lib.base.util.AppConfig
import com.lib.base.util.Base64Helper
import com.lib.base.util.MmkvStore
import com.lib.service.data.WlbEvent
import com.lib.service.services.IAccountService
import com.lib.service.services.IStatisticsService
import com.smart.scan.lib.data.Food
import com.smart.scan.lib.data.Line
import com.smart.scan.lib.data.Logo
import com.smart.scan.lib.data.OutputData
import com.smart.scan.lib.data.OutputItemData
import java.lang.reflect.Proxy
import java.net.InetAddress
import java.util.Collections
import java.util.concurrent.atomic.AtomicReference
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ScanBoxTest {
    private lateinit var server: MockWebServer
    /**
     * Synchronized because sendEvent may run on another thread while the test reads the list.
     */
    private val events = Collections.synchronizedList(mutableListOf<WlbEvent>())
    private val app get() = RuntimeEnvironment.getApplication()

    /** What a callback was given: the data, or the failure code and message. */
    private class Outcome<T : OutputItemData> : IScanObjectCallback<T>, IScanListCallback<T> {
        // Holds the last value reported: the data, the list, or "code message" on failure. It
        // stays null until a callback fires, and a success carrying null also leaves it null.
        val result = AtomicReference<Any>()
        override fun onSuccess(name: String, data: OutputData<T>?) = result.set(data)
        override fun onSuccess(name: String, list: List<T>?) = result.set(list)
        override fun onFail(name: String, code: Int, message: String?) = result.set("$code $message")

        // Polls up to 500 times, idling the main looper and sleeping 10 ms each time. It gives up
        // after about 5 s and returns whatever is set, possibly null.
        fun await(): Any? {
            for (i in 0 until 500) {
                if (result.get() != null) break
                shadowOf(Looper.getMainLooper()).idle()
                Thread.sleep(10)
            }
            return result.get()
        }
    }

    /**
     * Builds a dynamic proxy for interface T that passes each call's method name and arguments to
     * answer and returns its result.
     */
    private inline fun <reified T> fake(crossinline answer: (String, Array<Any?>?) -> Any?): T =
        Proxy.newProxyInstance(T::class.java.classLoader, arrayOf(T::class.java)) { _, m, args -> answer(m.name, args) } as T

    @Before
    fun setUp() {
        AppConfig.application = app
        AppConfig.appKey = "1.0.0"
        AppConfig.deviceId = "com.telrovik"
        AppConfig.fallbackChannelName = "local"
        // Clearing the flag makes init run again for each test's fresh application.
        MmkvStore.initialized = false
        MmkvStore.init(app)
        // sendEvent records the event and returns null, the two uid getters return fixed values,
        // and every other method returns null.
        ServiceProvider.registerService("/service/statistics", fake<IStatisticsService> { name, args ->
            when (name) {
                "sendEvent" -> events.add(args!![0] as WlbEvent).let { null }
                "get50Uid" -> ""
                "getFirstGetUidIsEmpty" -> 1
                else -> null
            }
        })
        ServiceProvider.registerService("/service/account", fake<IAccountService> { name, _ ->
            if (name == "getDeviceUid") "device-1" else null
        })
        server = MockWebServer()
        // the app's base-URL setting points at this port on this machine
        server.start(InetAddress.getByName("127.0.0.1"), 8360)
    }

    @After
    fun tearDown() = server.shutdown()

    /**
     * Builds the JSON envelope. The message is "ok" for code 200 and a fixed failure text
     * otherwise.
     */
    private fun answer(code: Int, data: String?, encrypt: Boolean = true) = MockResponse().setBody(JsonObject().apply {
        addProperty("code", code)
        addProperty("message", if (code == 200) "ok" else "limit reached")
        if (data != null) addProperty("data", if (encrypt) AesUtils.encrypt(data) else data)
    }.toString())

    @Test
    fun wordScanHandsTheParsedObjectToItsCallback() {
        server.enqueue(answer(200, """{"angle":0,"width":10,"height":5,"lines":[{"text":"hello",
            "score":0.9,"position":[1,2,9,2,9,4,1,4],"direction":0,"angle":0,"handwritten":0}]}"""))
        val outcome = Outcome<Line>()

        // The second constructor argument, true, is sent as the Trialmode header, as the request
        // check below shows.
        ScanBox("WORD", true).setImgData(byteArrayOf(1, 2, 3)).output(app, outcome)

        @Suppress("UNCHECKED_CAST")
        val lines = (outcome.await() as OutputData<Line>).optItemList()!!
        assertEquals("hello", lines[0].optName())
        // left comes out as 1, taken from the position list.
        assertEquals(1f, lines[0].optPosition()!!.left)
        val request = server.takeRequest()
        assertEquals("/app/feature/recogWord", request.path)
        assertEquals("true", request.getHeader("Trialmode"))
        val body = JsonParser.parseString(request.body.readUtf8()).asJsonObject
        // The image goes in the JSON body as Base64 of the raw bytes.
        assertEquals(Base64Helper.encodeBase64(byteArrayOf(1, 2, 3)), body["image"].asString)
    }

    @Test
    fun foodRecognitionListsItsItems() {
        // The second food has no calorie field, and only the first food's calorie is checked.
        server.enqueue(answer(200, """{"foods":[{"food":"apple","score":0.8,"calorie":"52"},{"food":"pear","score":0.1}]}"""))
        val outcome = Outcome<Food>()

        ScanBox("RECOG_FOOD", false).setImgData(byteArrayOf(4, 5)).outputList(app, outcome)

        val foods = outcome.await() as List<*>
        assertEquals(listOf("apple", "pear"), foods.map { (it as Food).optName() })
        assertEquals("52", (foods[0] as Food).optCalorie())
        assertEquals("/app/feature/detectFood", server.takeRequest().path)
    }

    @Test
    fun serverErrorCodeReachesOnFail() {
        server.enqueue(answer(40001, null))
        val outcome = Outcome<Logo>()

        ScanBox("RECOG_LOGO", false).setImgData(byteArrayOf(6)).output(app, outcome)

        // The server's failure code and message reach onFail unchanged.
        assertEquals("40001 limit reached", outcome.await())
    }

    @Test
    fun conversionUploadsTheFileThenConvertsItAndReports() {
        // Responses are queued in call order: first the upload answer with a file id, then the
        // conversion answer with the result name.
        server.enqueue(answer(200, """{"file":"f-1"}""", encrypt = false))
        server.enqueue(answer(200, """{"result":"out.docx"}""", encrypt = false))
        val outcome = Outcome<OutputItemData>()

        ScanBox("DOC_PDF_WORD", false).setImgData("%PDF-1.4".toByteArray())
            .putParam("srcExt", ".pdf").putParam("mediaType", "application/pdf").output(app, outcome)

        @Suppress("UNCHECKED_CAST")
        assertEquals("out.docx", (outcome.await() as OutputData<OutputItemData>).optResult())
        val upload = server.takeRequest()
        assertEquals("/app/upload/index", upload.path)
        val form = upload.body.readUtf8()
        // The upload is multipart form data carrying the type and the file bytes.
        assertTrue(form.contains("name=\"type\"") && form.contains("DOC_PDF_WORD") && form.contains("%PDF-1.4"))
        val convert = JsonParser.parseString(server.takeRequest().body.readUtf8()).asJsonObject
        // The conversion request refers to the uploaded file by the id from the first answer.
        assertEquals("f-1", convert["file"].asString)
        assertEquals(1, convert["format"].asInt)
        // Statistics get a request event and then a success event, with the type lower-cased and
        // the page name set to document.
        assertEquals(listOf("request", "success"), events.map { it.actionId })
        assertEquals("doc_pdf_word", events[1].type)
        assertEquals("document", events[1].pageName)
    }

    @Test
    fun missingInputAndFailedUploadGiveTheirCodes() {
        val none = Outcome<Line>()
        ScanBox("WORD", false).output(app, none)
        // Without image data the call fails at once with -2, so no wait is needed.
        assertEquals("-2 input check failed", none.result.get())

        server.enqueue(answer(500, null, encrypt = false))
        val upload = Outcome<OutputItemData>()
        ScanBox("DOC_WORD_PDF", false).setImgData(byteArrayOf(7)).output(app, upload)
        // A 500 on the upload ends with -4, and no statistics event is sent in this test.
        assertEquals("-4 文件上传失败", upload.await())
        assertTrue(events.isEmpty())
    }
}
