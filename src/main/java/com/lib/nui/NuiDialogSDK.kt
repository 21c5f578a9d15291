/*
 * Drives a speech-recognition dialog on the NativeNui engine through one lazily created instance.
 * initialize clears the debug directory, copies asset data, and creates the engine with a JSON
 * init config and an adapter that forwards engine events to a NuiCallback. It then applies
 * recognition parameters; startDialog and stopDialog run against that engine, and release drops
 * it. Each engine call returns true only when an engine exists and returned 0, and exceptions are
 * caught as false.
 */
package com.lib.nui

import android.content.Context
import android.util.Log
import asr.BaseText
import asr.InitOptions
import asr.ParamOptions
import asr.toResultData
import com.alibaba.idst.nui.AsrResult
import com.alibaba.idst.nui.CommonUtils
import com.alibaba.idst.nui.Constants
import com.alibaba.idst.nui.INativeNuiCallback
import com.alibaba.idst.nui.KwsResult
import com.alibaba.idst.nui.NativeNui
import com.google.gson.JsonObject
import com.lib.base.util.FileUtils
import com.lib.nui.constant.toStateCode

/**
 * NUI Dialog SDK 实现
 * 阿里云语音识别服务
 */
class NuiDialogSDK private constructor() {

    /**
     * The engine reference lives here as shared state for the single instance; SYNCHRONIZED lazy
     * init gives concurrent first callers of getInstance the same object.
     */
    companion object {
        // 日志标签
        private const val TAG = "NuiDialogSDK"

        // 单例实现
        private val instanceLazy = lazy(LazyThreadSafetyMode.SYNCHRONIZED) { NuiDialogSDK() }
        fun getInstance(): NuiDialogSDK = instanceLazy.value

        // SDK 核心引擎
        private var nativeNui: NativeNui? = null
    }

    // 操作回调转适配器
    private class NuiCallbackAdapter(private val callback: NuiCallback) : INativeNuiCallback {
        override fun onNuiEventCallback(
            event: Constants.NuiEvent?, resultCode: Int, arg2: Int, kwsResult: KwsResult?, asrResult: AsrResult?
        ) {
            // The parsed payload is used only for logging; the callback receives the event name,
            // or an empty string when the event is null, plus a fresh conversion of asrResult.
            val textInfo = asrResult.toResultData()?.parsePayload()
            Log.d(TAG, "onNuiEventCallback: event = $event, \tresultCode = $resultCode, \targ2 = $arg2, \t\tasrResult = $textInfo")
            callback.onNuiEventCallback(event?.toString() ?: "", resultCode, asrResult.toResultData())
        }

        override fun onNuiVprEventCallback(event: Constants.NuiVprEvent?) {
            // 声纹事件回调
            callback.onNuiVprEventCallback(event?.toString() ?: "")
        }

        override fun onNuiAudioStateChanged(state: Constants.AudioState?) {
            // 音频状态变化回调
            Log.d(TAG, "onNuiAudioStateChanged: state = $state")
            // The engine's state enum is mapped to an Int code by toStateCode before it reaches
            // the app.
            callback.onNuiAudioStateChanged(state.toStateCode())
        }

        override fun onNuiAudioRMSChanged(rms: Float) {
            // 音频RMS变化回调
            callback.onNuiAudioRMSChanged(rms)
        }

        override fun onNuiNeedAudioData(buffer: ByteArray?, len: Int): Int {
            // 向 APP 层请求音频数据，缓冲区为空时返回 -1
            if (buffer != null) return callback.onNuiNeedAudioData(buffer, len)
            return -1
        }
    }

    // 清理配置中的缓存目录
    private fun clearDebugPath(ops: InitOptions) {
        if (!ops.debugPath.isNullOrEmpty()) {
            FileUtils.delete(ops.debugPath)
        }
    }

    // 构建 JSON 结构，服务端鉴权
    private fun buildAuthJson(ops: BaseText?): String {
        // Null ops gives an empty auth string. text maps to app_key and tag to token, each only
        // when non-empty: text "k1" with an empty tag yields {"app_key":"k1"}, and both empty
        // yield {}.
        if (ops == null) return ""
        val authDialog = run {
            val jsonObject = JsonObject()
            if (ops.text.length > 0) {
                jsonObject.addProperty("app_key", ops.text)
            }
            if (ops.tag.length > 0) {
                jsonObject.addProperty("token", ops.tag)
            }
            return@run jsonObject.toString()
        }
        return authDialog
    }

    // 构建初始化配置
    private fun buildInitJson(context: Context, ops: InitOptions): String {
        val jsonObject = JsonObject()
        jsonObject.addProperty("app_key", ops.appKey)
        jsonObject.addProperty("token", ops.token)
        jsonObject.addProperty("device_id", ops.deviceId)
        jsonObject.addProperty("workspace", CommonUtils.getModelPath(context))
        // Debug keys are added only with a debug path; save_wav is the string form of ops.debug,
        // for example "true".
        if (!ops.debugPath.isNullOrEmpty()) {
            jsonObject.addProperty("debug_path", ops.debugPath) //存放中间录音文件目录
            jsonObject.addProperty("save_wav", ops.debug.toString())
        }
        jsonObject.addProperty("url", "wss://nls-gateway.cn-shanghai.aliyuncs.com:443/ws/v1")
        jsonObject.addProperty("service_mode", "1")
        return jsonObject.toString()
    }

    // 构建音频参数配置
    private fun buildAsrConfigJson(ops: ParamOptions): String {
        val jsonObject = JsonObject()
        // service_type sits at the top level, while every recognition option is nested under
        // nls_config.
        jsonObject.addProperty("service_type", 4)
        val nlsConfig = JsonObject()
        nlsConfig.addProperty("sr_format", ops.srFormat) //音频采样格式
        nlsConfig.addProperty("sample_rate", ops.sampleRate) //音频采样率
        nlsConfig.addProperty("enable_intermediate_result", ops.enableIntermediateResult)
        nlsConfig.addProperty("enable_punctuation_prediction", ops.enablePunctuationPrediction)
        nlsConfig.addProperty("enable_inverse_text_normalization", ops.enableInverseTextNormalization)
        nlsConfig.addProperty("max_sentence_silence", ops.maxSentenceSilence)
        nlsConfig.addProperty("enable_words", ops.enableWords)
        nlsConfig.addProperty("enable_ignore_sentence_timeout", ops.enableIgnoreSentenceTimeout)
        nlsConfig.addProperty("disfluency", ops.disfluency)
        nlsConfig.addProperty("speech_noise_threshold", ops.speechNoiseThreshold)
        jsonObject.add("nls_config", nlsConfig)
        return jsonObject.toString()
    }

    /**
     * NUI 设置参数
     */
    fun setParams(ops: ParamOptions): Boolean {
        try {
            // Before initialize or after release, nativeNui is null, so ret is null and the result
            // is false.
            val ret = nativeNui?.setParams(buildAsrConfigJson(ops))
            Log.d(TAG, "setParams: ret = $ret")
            return (ret != null && ret == 0)
        } catch (e: Exception) {
            e.printStackTrace()
            return false
        }
    }

    /**
     * 获取 SDK 版本号
     */
    fun getVersion(): String {
        // The version comes from NativeNui.GetInstance(), not the stored engine, so it can be read
        // before initialize.
        return NativeNui.GetInstance().GetVersion() ?: ""
    }

    /**
     * 初始化 NUI SDK
     */
    fun initialize(context: Context, ops: InitOptions, callback: NuiCallback): Boolean {
        try {
            clearDebugPath(ops)
            val ret: Int
            // 拷贝配置资源数据文件（asset 目录）
            if (!CommonUtils.copyAssetsData(context)) {
                Log.e(TAG, "init: copy assets failed")
                return false
            }
            Log.i(TAG, "current sdk version: " + getVersion())
            // 创建核心对象并初始化
            nativeNui = NativeNui()
            ret = nativeNui!!.initialize(
                NuiCallbackAdapter(callback), buildInitJson(context, ops),
                if (ops.debug) Constants.LogLevel.LOG_LEVEL_VERBOSE else Constants.LogLevel.LOG_LEVEL_NONE,
                if (ops.debug) true else false)
            if (ret != 0) {
                Log.e(TAG, "init: NUI 初始化失败，code = $ret")
                nativeNui = null
                return false
            }
            // 初始化成功，开始设置参数
            Log.d(TAG, "init: NUI 初始化成功")
            // The result of setParams is not checked: initialize returns true once engine
            // initialization returned 0.
            setParams(ops.params)
            return true
        } catch (e: Exception) {
            e.printStackTrace()
            return false
        }
    }

    /**
     *  释放 NUI SDK 所有资源
     */
    fun release(): Boolean {
        try {
            val ret = nativeNui?.release()
            Log.d(TAG, "release: ret = $ret")
            // Cleared even when release returned nonzero, so later calls fail until initialize
            // runs again.
            nativeNui = null
            return ret != null && ret == 0
        } catch (e: Exception) {
            e.printStackTrace()
            return false
        }
    }

    /**
     * 开始对话识别
     */
    fun startDialog(ops: BaseText? = null): Boolean {
        try {
            // A null ops sends an empty auth string, as built by buildAuthJson.
            val ret = nativeNui?.startDialog(Constants.VadMode.TYPE_P2T, buildAuthJson(ops))
            Log.d(TAG, "startDialog: ret = $ret")
            return ret != null && ret == 0
        } catch (e: Exception) {
            e.printStackTrace()
            return false
        }
    }

    /**
     * Only starts a dialog with auth taken from ops; it creates no engine, so it returns false
     * unless the Context overload has succeeded before.
     */
    fun initialize(ops: BaseText): Boolean = startDialog(ops)

    /**
     * Starts a dialog with an empty auth string.
     */
    fun startRecognition(): Boolean = startDialog()

    /**
     * Identical to stopDialog; no separate pause call is made on the engine.
     */
    fun pause(): Boolean = stopDialog()

    /**
     * 停止录音并等待结果返回
     */
    fun stopDialog(): Boolean {
        try {
            val ret = nativeNui?.stopDialog()
            Log.d(TAG, "stopDialog: ret = $ret")
            return ret != null && ret == 0
        } catch (e: Exception) {
            e.printStackTrace()
            return false
        }
    }

}
