/*
 * Declares the feature, upload, configuration and task-query endpoints that the ProxyFactory proxy
 * behind ApiProvider.coreApi implements. Feature methods are JSON POSTs that take an optional
 * header map and a prebuilt JSON string. Configuration methods are GETs with no arguments, and
 * queryRecord posts a JSON body with no header map. Every method returns a nullable Call, so
 * callers must null-check it before enqueueing. Several endpoints share result types: textToAudio,
 * voiceChanger and audioSeparator return TaskResult, while textTrans and readFileContent return
 * NormalResultData.
 */
package com.telrovik.core.api

import com.lib.http.Call
import com.lib.http.Encrypt
import com.lib.http.GET
import com.lib.http.HEADER
import com.lib.http.JsonBody
import com.lib.http.MediaType
import com.lib.http.Multipart
import com.lib.http.POST
import com.lib.http.POSTJSON
import com.lib.http.Param
import com.lib.http.ParamMap
import com.lib.http.RequestParamsNoEncrypt
import com.lib.http.ResponseNotDecrypt
import com.lib.http.bean.Response
import com.telrovik.core.bean.AliConfigData
import com.telrovik.core.bean.AudioToTextData
import com.telrovik.core.bean.NormalResultData
import com.telrovik.core.bean.RecordTasksData
import com.telrovik.core.bean.RecordToTextConfig
import com.telrovik.core.bean.TaskResult
import com.telrovik.core.bean.TextRecognizeData
import com.telrovik.core.bean.TextToAudioConfig
import com.telrovik.core.bean.TextTransConfig
import com.telrovik.core.bean.UploadFileData
import com.telrovik.core.bean.VoiceChangerConfig
import java.io.File

/**
 * uploadFile is overloaded on its file argument, which is either a File or a map of byte arrays.
 * Both overloads use the same multipart endpoint and annotations, and encrypt defaults to 0 when
 * the caller omits it.
 */
interface CoreApi {

    /**
     * Like the other feature POSTs, textTrans accepts a null header map but needs a non-null body.
     * Only recogWord allows a null body, and recogWord and the two uploadFile overloads are the
     * only methods here marked RequestParamsNoEncrypt.
     */
    @POST("/app/feature/textTrans")
    @POSTJSON
    fun textTrans(@HEADER headMap: MutableMap<String, String>?, @JsonBody paramsJson: String): Call<Response<NormalResultData?>>?

    @POST("/app/feature/textToAudio")
    @POSTJSON
    fun textToAudio(@HEADER headMap: MutableMap<String, String>?, @JsonBody paramsJson: String): Call<Response<TaskResult?>>?

    @POST("/app/feature/audioToText")
    @POSTJSON
    fun audioToText(@HEADER headMap: MutableMap<String, String>?, @JsonBody paramsJson: String): Call<Response<AudioToTextData?>>?

    @POST("/app/feature/readFileContent")
    @POSTJSON
    fun readFileContent(@HEADER headMap: MutableMap<String, String>?, @JsonBody paramsJson: String): Call<Response<NormalResultData?>>?

    @POST("/app/feature/recordToText")
    @POSTJSON
    fun recordToText(@HEADER headMap: MutableMap<String, String>?, @JsonBody paramsJson: String): Call<Response<AliConfigData?>>?

    @Multipart
    @POST("/app/upload/index")
    @ResponseNotDecrypt
    @RequestParamsNoEncrypt
    fun uploadFile(@HEADER headMap: Map<String, String>?, @ParamMap paramsMap: Map<String, String>?, @Param("file") file: File, @MediaType mediaType: String, @Encrypt encrypt: Int = 0): Call<Response<UploadFileData?>>?

    @Multipart
    @POST("/app/upload/index")
    @ResponseNotDecrypt
    @RequestParamsNoEncrypt
    fun uploadFile(@HEADER headMap: Map<String, String>?, @ParamMap paramsMap: Map<String, String>?, @Param("file") file: MutableMap<String, ByteArray>, @MediaType mediaType: String, @Encrypt encrypt: Int = 0): Call<Response<UploadFileData?>>?

    @POST("/app/feature/recogWord")
    @POSTJSON
    @RequestParamsNoEncrypt
    fun recogWord(@HEADER headMap: MutableMap<String, String>?, @JsonBody paramsJson: String?): Call<Response<TextRecognizeData?>>?

    @POST("/app/feature/audioChanger")
    @POSTJSON
    fun voiceChanger(@HEADER headMap: MutableMap<String, String>?, @JsonBody paramsJson: String): Call<Response<TaskResult?>>?

    @POST("/app/feature/audioSeparator")
    @POSTJSON
    fun audioSeparator(@HEADER headMap: MutableMap<String, String>?, @JsonBody paramsJson: String): Call<Response<TaskResult?>>?

    @GET("/app/config/textTrans")
    fun getTextTransConfig(): Call<Response<TextTransConfig?>>?

    @GET("/app/config/textToAudio")
    fun getTextToAudioConfig(): Call<Response<TextToAudioConfig?>>?

    @GET("/app/config/audioChanger")
    fun getVoiceChangerConfig(): Call<Response<VoiceChangerConfig?>>?

    @GET("/app/config/recordToText")
    fun getRecordToTextConfig(): Call<Response<RecordToTextConfig?>>?

    /**
     * 任务状态查询：/app/task/queryRecord
     */
    @POST("/app/task/queryRecord")
    @POSTJSON
    fun queryRecord(@JsonBody paramsJson: String): Call<Response<RecordTasksData?>>?
}
