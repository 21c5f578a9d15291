package server

import android.os.Looper
import app.service.ServiceProvider
import com.google.gson.JsonObject
import com.lib.base.util.AppConfig
import com.lib.base.util.MmkvStore
import com.lib.http.Call
import com.lib.http.GET
import com.lib.http.HEADER
import com.lib.http.JsonBody
import com.lib.http.POST
import com.lib.http.POSTJSON
import com.lib.http.ProxyFactory
import com.lib.http.RequestParamsNoEncrypt
import com.lib.http.bean.Response
import com.lib.service.services.IAccountService
import com.lib.service.services.IStatisticsService
import com.smart.scan.lib.IScanObjectCallback
import com.smart.scan.lib.ScanBox
import com.smart.scan.lib.data.Line
import com.smart.scan.lib.data.OutputData
import com.smart.scan.lib.data.OutputItemData
import com.smart.scan.lib.request.uploadScanFile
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
    /** Shaped like the app's ConfigApi and CoreApi (com.telrovik.core.api, not in the build yet). */
    interface Api {
        @GET("/app/config/index")
        fun getHomeConfig(): Call<Response<JsonObject>>

        @GET("/app/config/textToAudio")
        fun getTextToAudioConfig(): Call<Response<JsonObject>>

        @POST("/app/feature/auth")
        @POSTJSON
        @RequestParamsNoEncrypt
        fun featureAuth(@HEADER headers: MutableMap<String, String>, @JsonBody paramsJson: String): Call<Response<Any?>>

        @POST("/app/feature/textToAudio")
        @POSTJSON
        fun textToAudio(@HEADER headMap: MutableMap<String, String>?, @JsonBody paramsJson: String): Call<Response<JsonObject>>

        @POST("/app/task/queryRecord")
        @POSTJSON
        fun queryRecord(@JsonBody paramsJson: String): Call<Response<JsonObject>>
    }

    private val app get() = RuntimeEnvironment.getApplication()
    private val api by lazy { ProxyFactory.ProxyFactoryBuilder().build().create(Api::class.java) }
    private val image = javaClass.getResourceAsStream("/server/text.png")!!.readBytes()

    private inline fun <reified T> fake(crossinline answer: (String) -> Any?): T =
        Proxy.newProxyInstance(T::class.java.classLoader, arrayOf(T::class.java)) { _, m, _ -> answer(m.name) } as T

    private fun <T> await(result: AtomicReference<T>): T {
        for (i in 0 until 1000) {
            if (result.get() != null) break
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        return result.get()
    }

    /** What a scan callback was given: the data, or "code message". */
    private fun <T : OutputItemData> scan(box: ScanBox): Any {
        val result = AtomicReference<Any>()
        box.output(app, object : IScanObjectCallback<T> {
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
        MmkvStore.initialized = false
        MmkvStore.init(app)
        ServiceProvider.registerService("/service/statistics", fake<IStatisticsService> {
            when (it) {
                "get50Uid" -> ""
                "getFirstGetUidIsEmpty" -> 1
                else -> null
            }
        })
        ServiceProvider.registerService("/service/account", fake<IAccountService> { if (it == "getDeviceUid") "device-1" else null })
        AppServer.start()
    }

    @After
    fun tearDown() = AppServer.stop()

    @Test
    fun configFetchFillsTheHomeData() {
        val response = api.getHomeConfig().execute()

        assertEquals(200, response.code)
        val home = response.data
        val features = home.getAsJsonArray("features").map { it.asJsonObject }
        assertTrue(features.any { it["type"].asString == "TEXT_TO_AUDIO" && it["title"].asString.isNotEmpty() })
        assertTrue(features.all { it["link"].asString.startsWith("app://{scan_2345}/ar/activity/") })
        assertEquals(listOf("home", "document", "tool", "mine"), home.getAsJsonArray("tabs").map { it.asJsonObject["tabType"].asString })
        assertTrue(home.getAsJsonArray("languages").size() > 1)
        assertTrue(home["banners"].asJsonArray[0].asJsonObject["image"].asString.startsWith("http://127.0.0.1:8360/static/"))
        // the trial settings pass no check
        assertFalse(home["trialMode"].asBoolean)
        assertEquals(0, home["trialTime"].asLong)
    }

    @Test
    fun uploadAndRecognitionOfAnImageGiveItsText() {
        val file = File(app.cacheDir, "text.png").apply { writeBytes(image) }
        val uploaded = AtomicReference<String>()
        uploadScanFile(false, "WORD", mutableMapOf("mediaType" to "image/png"), file) { uploaded.set(it) }
        assertArrayEquals(image, URL(await(uploaded)).readBytes())

        @Suppress("UNCHECKED_CAST")
        val lines = (scan<Line>(ScanBox("WORD", false).setImgData(image)) as OutputData<Line>).optItemList()!!

        assertEquals(listOf("Scan me 42", "Hello server"), lines.map { it.optName() })
        assertTrue(lines[0].optPosition()!!.top < lines[1].optPosition()!!.top)
    }

    @Test
    fun textToSpeechTaskEndsWithAnAudioFile() {
        val anchorman = api.getTextToAudioConfig().execute().data.getAsJsonArray("anchormen")[0].asJsonObject["id"].asString
        val task = api.textToAudio(mutableMapOf("Trialmode" to "false"), """{"text":"你好，世界","anchorman":"$anchorman",
            "volume":5,"speechRate":5,"pitchRate":5,"audition":false}""").execute().data
        assertFalse(task["sync"].asBoolean)

        var record = JsonObject()
        for (i in 0 until 500) {
            record = api.queryRecord("""{"taskIds":["${task["taskId"].asString}"]}""").execute().data.getAsJsonArray("tasks")[0].asJsonObject
            if (record["status"].asInt >= 2) break
            Thread.sleep(20)
        }
        assertEquals(2, record["status"].asInt)
        val mp3 = URL(record["result"].asString).readBytes()
        assertTrue(record["result"].asString.endsWith(".mp3") && mp3.size > 2000)
        assertEquals("ID3", String(mp3, 0, 3))
    }

    @Test
    fun featureAuthRefusesAVipFeatureToTheUnpaidAccount() {
        val header = mutableMapOf("Trialmode" to "true")
        fun auth(type: String) = api.featureAuth(header, """{"type":"$type","statisticsType":"home"}""").execute().code

        assertEquals(403, auth("TEXT_TO_AUDIO"))
        assertEquals(403, auth("RECOG_FOOD"))
        assertEquals(200, auth("AUDIO_CUT"))
        AppServer.setVip(true)
        assertEquals(200, auth("TEXT_TO_AUDIO"))
    }

    @Test
    fun documentConversionUploadsThenConverts() {
        val outcome = scan<OutputItemData>(ScanBox("DOC_WORD_PDF", false).setImgData("Hello office".toByteArray())
            .putParam("srcExt", ".txt").putParam("mediaType", "text/plain"))

        @Suppress("UNCHECKED_CAST")
        val pdf = URL((outcome as OutputData<OutputItemData>).optResult()).readBytes()
        assertEquals("%PDF", String(pdf, 0, 4))
    }

    @Test
    fun unreadableImagesAndUnknownTasksFail() {
        assertTrue((scan<Line>(ScanBox("WORD", false).setImgData(byteArrayOf(1, 2, 3))) as String).startsWith("500 "))
        val record = api.queryRecord("""{"taskIds":["none"]}""").execute().data.getAsJsonArray("tasks")[0].asJsonObject
        assertEquals(3, record["status"].asInt)
    }
}
