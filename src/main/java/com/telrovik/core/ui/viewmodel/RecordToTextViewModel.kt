/*
 * Drives a speech-to-text recording screen that has two modes: plain transcription, and
 * transcription plus translation, chosen from the feature entry's detailTypeAlt. start and resume
 * ask the server for recognition credentials, then initialize NuiDialogSDK with this object as its
 * callback. The SDK pulls PCM audio through onNuiNeedAudioData and pushes recognized sentences
 * back through onNuiEventCallback. Those sentences build the source-text and translated-text
 * LiveData. When the text or duration limit is hit, or the user finishes, saveRecord writes the
 * sentences as JSON to a result file and inserts a RecordEntity; the automatic path then starts a
 * new session through the weakly held activity.
 */
package com.telrovik.core.ui.viewmodel

import android.app.Activity
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import app.feature.data.RecordToTextResultData
import app.feature.data.TransResultData
import app.service.ServiceProvider
import asr.AsrResultData
import asr.BaseText
import asr.InitOptions
import asr.NuiTextInfo
import asr.joinSentences
import com.lib.base.callback.ICallback
import com.lib.base.compat.ToastCompat
import com.lib.base.util.FileUtils
import com.lib.base.util.JsonUtils2
import com.lib.base.util.ktx.finishSafely
import com.lib.base.util.ktx.getOrNull
import com.lib.http.RequestCallback
import com.lib.nui.NuiCallback
import com.lib.nui.NuiDialogSDK
import com.lib.record.recorder.AudioRecorder
import com.telrovik.R
import com.telrovik.constants.FeatureTypeChecks
import com.telrovik.constants.RecordProgress
import com.telrovik.core.api.RecordApi
import com.telrovik.core.bean.AliConfigData
import com.telrovik.core.bean.FeatureEntryData
import com.telrovik.core.bean.InputLanguage
import com.telrovik.core.bean.Language
import com.telrovik.core.bean.NormalResultData
import com.telrovik.core.bean.RecordToTextConfig
import com.telrovik.core.bean.RecordToTextRequestData
import com.telrovik.core.bean.TextTransConfig
import com.telrovik.core.bean.TextTransRequestData
import com.telrovik.core.dao.RecordEntity
import com.telrovik.core.dao.buildTimestampedName
import com.telrovik.core.dao.insertEntity
import com.telrovik.core.permission.PermissionUtil
import com.telrovik.core.route.RouteUtils
import com.telrovik.core.storage.getResultFilePath
import com.telrovik.core.utils.ActivityNavigator
import com.telrovik.os.AppRuntime
import java.io.File
import java.lang.ref.WeakReference
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import permission.callback.MultiPermissionCallback

/**
 *  录转文ViewModel
 */
class RecordToTextViewModel : RecordViewModel(), NuiCallback {

    /**
     * Selects the mode everywhere via detailTypeAlt and supplies the names stored with each
     * record; set by both startRecord and loadLanguages, and saveRecord asserts it is non-null.
     */
    private var featureEntry: FeatureEntryData? = null
    /** 当前Activity的弱引用 */
    private var activityRef: WeakReference<FragmentActivity>? = null
    /**
     * Amount added to every recognized sentence's begin time so sentences from a later session
     * sort after those from earlier ones.
     */
    private var sentenceOffset  = 0L
    /**
     * Elapsed time captured by getElapsedMs at the last stopRecording; copied into sentenceOffset
     * while the recorder is active.
     */
    private var prevSessionElapsed  = 0L

    /**
     * 录制文本语言
     * 可能来源于录转文语言接口
     * @see [setRecordLanguage]
     */
    private var recordLanguage: Language? = null
    /**
     * 源语言
     * @see [setSourceLanguage]
     */
    private var sourceLanguage: Language? = null

    /**
     * 目标语言
     * @see [setTargetLanguage]
     */
    private var targetLanguage: Language? = null

    /**
     * 录转翻输入语言
     */
    private val inputLanguages = MutableLiveData<List<InputLanguage>>()

    /**
     * 录音状态
     */
    private val recordingState = MutableLiveData<Boolean>()

    /**
     * 录音结果原文
     */
    private val resultText = MutableLiveData<String>()

    /**
     * 录音结果译文
     */
    private val translatedText = MutableLiveData<String>()

    /**
     * 录转文语种列表
     */
    private val languageList = MutableLiveData<List<Language>>()

    /**
     * 原文句子列表
     */
    private val sentences = mutableListOf<NuiTextInfo>()

    /**
     * 译文句子列表
     */
    private val translatedSentences = mutableListOf<NuiTextInfo>()

    /**
     * Maps the SDK audio-state codes onto the base recorder: 0 resumes, and every other code,
     * including unknown ones, stops.
     */
    override fun onNuiAudioStateChanged(state: Int) {
        when(state) {
            0 -> resumeRecording()
            1 -> stopRecording()
            2 -> stopRecording()
            else -> stopRecording()
        }

    }



    /**
     * Synchronized on this instance, as saveRecord is, so a result arriving from the SDK cannot
     * change sentences while a save is serializing them.
     */
    @Synchronized
    override fun onNuiEventCallback(
        event: String,
        resultCode: Int,
        result: AsrResultData?
    ) {
        when(event) {
            "EVENT_ASR_PARTIAL_RESULT" -> {
                // A payload that does not parse ends handling for this event with nothing changed.
                val text = result!!.parsePayload() ?: return
                if(isRecorderActive()) {
                    // Example: if the last stopRecording captured 30000 ms and a result begins at
                    // 2000 ms, it is stored with begin time 32000.
                    sentenceOffset = prevSessionElapsed
                }
                text.beginTimeMs = text.beginTimeMs + sentenceOffset
                // Drops every stored sentence that begins at or after the new one, so successive
                // partial results for one sentence replace each other. Example: stored begins [0,
                // 4000] plus a new 4000 leaves [0], then the new one is appended.
                val iterator = sentences.iterator()
                while(iterator.hasNext()) {
                    val item = iterator.next()
                    if(item.beginTimeMs >= text.beginTimeMs) {
                        iterator.remove()
                    }
                }
                // 处理译文
                translateSentence(text)
            }
            "EVENT_SENTENCE_END" -> {// 一句话结束
                // Same offset and replacement steps as for a partial result, so the final text of
                // a sentence overwrites its last partial version.
                val text = result!!.parsePayload() ?: return
                if(isRecorderActive()) {
                    sentenceOffset = prevSessionElapsed
                }
                text.beginTimeMs = text.beginTimeMs + sentenceOffset
                val iterator = sentences.iterator()
                while(iterator.hasNext()) {
                    val item = iterator.next()
                    if(item.beginTimeMs >= text.beginTimeMs) {
                        iterator.remove()
                    }
                }
                // 处理译文
                translateSentence(text)
            }
            "EVENT_ASR_ERROR" -> {// 错误事件
                // Codes inside this range show a network-retry toast; every other error code is
                // ignored here.
                if (resultCode in 240060..240075) {
                    ToastCompat.showShortToast(R.string.tip_network_exception_then_retry)
                }
            }
        }

    }


    /**
     * Appends the sentence and republishes the joined source text with postValue, since SDK
     * callbacks need not run on the main thread.
     */
    private fun translateSentence(text: NuiTextInfo) {
        sentences.add(text)
        resultText.postValue(sentences.joinSentences())
        // Only the translation mode sends anything to the server, and only for non-blank text.
        if(FeatureTypeChecks.isRecordTrans(featureEntry?.detailTypeAlt)) {
            val content = text.resultText?.trim()
            if(content.isNullOrEmpty()) {
                return
            }
            val data = TextTransRequestData(
                content,
                sourceLanguage?.code,
                targetLanguage?.code)
            // Each successful non-empty translation is appended as a copy of the source sentence
            // carrying the translated text, so it keeps the source's begin time; the joined
            // translation is reposted even when the result is empty.
            RecordApi.textTrans(data, object : RequestCallback<NormalResultData> {
                override fun onSuccess(data: NormalResultData?) {
                    val result = data?.result
                    if(!result.isNullOrEmpty()) {
                        translatedSentences.add(text.copy(resultText = result))
                    }
                    translatedText.postValue(translatedSentences.joinSentences())
                }
            })
        }
    }

    /**
     * Returns whatever readPcmData returns for the requested length, so the SDK is fed straight
     * from the shared AudioRecorder instance.
     */
    override fun onNuiNeedAudioData(buffer: ByteArray, len: Int): Int {
        return AudioRecorder.getInstance().readPcmData(buffer, len)
    }

    /**
     * 申请权限成功、拉取Token、开始录制。
     */
    fun startRecord(activity: FragmentActivity, entry: FeatureEntryData?) {
        // 判断当前是否有录制任务
        if (isRecording()) {
            // A second session is refused while one is already running.
            ToastCompat.showShortToast(R.string.tip_record_over_limit)
            return
        }
        // Held weakly so the ViewModel does not keep the activity alive; autoSaveAndRestart uses
        // it to start the next session.
        this.activityRef = WeakReference(activity)
        this.featureEntry = entry
        PermissionUtil.requestAudioPermission(activity, object : MultiPermissionCallback() {
            override fun onDenied(permissions: List<String>?) {
                stopRecording()
                // start() is reached only through RouteUtils.open's result callback, not directly
                // from this method.
                RouteUtils.open(activity, entry, object : ICallback<Boolean> {
                    override fun onResult(data: Boolean?) {
                        start()
                    }
                })
            }

            override fun onResult(
                grantedPermissions: List<String>?,
                deniedPermissions: List<String>?
            ) {

            }
        })

    }

    /**
     * Also records the entry, so a later start or resume picks the mode from it.
     */
    fun loadLanguages(entry: FeatureEntryData?) {
        featureEntry = entry
        if(FeatureTypeChecks.isRecordToText(entry?.detailTypeAlt)) {
            RecordApi.fetchRecordToTextConfig(object : RequestCallback<RecordToTextConfig> {
                override fun onSuccess(data: RecordToTextConfig?) {
                    languageList.postValue(data?.languages)
                    // Defaults the record language to the first language returned, if there is
                    // one.
                    setRecordLanguage(data?.languages.getOrNull(0))
                }

                override fun onFail(code: Int, message: String?) {
                    ToastCompat.showShortToast(R.string.tip_no_trans_langs)
                }
            })
        } else if(FeatureTypeChecks.isRecordTrans(entry?.detailTypeAlt)) {
            RecordApi.fetchTextTransConfig(object : RequestCallback<TextTransConfig> {
                override fun onSuccess(data: TextTransConfig?) {
                    // The translation mode only publishes the input languages; source and target
                    // stay unset until setSourceLanguage and setTargetLanguage are called.
                    inputLanguages.postValue(data?.languages)
                }

                override fun onFail(code: Int, message: String?) {
                    ToastCompat.showShortToast(R.string.tip_no_trans_langs)
                }
            })
        }
    }


    /**
     * Read-only views of the mutable LiveData, so observers cannot post values.
     */
    fun getLanguageList(): LiveData<List<Language>> = languageList

    fun getRecordingState(): LiveData<Boolean> = recordingState

    fun getRecordLanguage(): Language? = recordLanguage

    fun getResultText(): LiveData<String> = resultText

    fun getInputLanguages(): LiveData<List<InputLanguage>> = inputLanguages

    fun getTranslatedText(): LiveData<String> = translatedText


    /**
     * 暂停
     */
    fun pause() {
        // The SDK pause is posted to the main dispatcher, so it runs after this call returns, not
        // during it.
        viewModelScope.launch(Dispatchers.Main) {
            NuiDialogSDK.getInstance().pause()
        }
    }


    /**
     * 重置：清除分句数据
     */
    fun reset() {
        // Releases the SDK and clears both sentence lists; the already posted text LiveData values
        // are left as they are.
        NuiDialogSDK.getInstance().release()
        sentences.clear()
        translatedSentences.clear()
    }


    /**
     * 结束录制并保存录音
     */
    @Synchronized fun saveAndFinish(activity: Activity) {
        // haltRecording runs at once, before the queued SDK pause has executed.
        pause()
        haltRecording()
        // Without an entry, saveRecord's non-null assertions would fail, so the method shows a
        // toast and returns before saving.
        if(featureEntry == null) {
            ToastCompat.showShortToast(R.string.tip_data_exception)
            return
        }
        // 跳转录制结果页面
        viewModelScope.launch(Dispatchers.Main) {
            val entity = saveRecord()
            ActivityNavigator.openTextRecordResult(entity, featureEntry?.entrySourceAlt)
            finishSafely(activity)
        }
    }


    /**
     * 自动保存录音记录，并重新录制。
     */
    private fun autoSaveAndRestart() {
        // Unlike saveAndFinish, this path does not check featureEntry before saving.
        ToastCompat.showLongToast("已达到时长上限，为您重新创建新任务")
        // 保存记录并重新开始录制
        viewModelScope.launch(Dispatchers.Main) {
            saveRecord()
            // Both lists are cleared after the save, so the new session starts with empty text
            // while the previous text stays in the saved file.
            sentences.clear()
            translatedSentences.clear()
            setRecording(false)
            viewModelScope.launch {
                // If the activity has already been collected, nothing restarts.
                activityRef?.get()?.apply {
                    startRecord(this, featureEntry)
                }
            }
        }
    }


    /**
     * 录音结束，保存相关录音记录
     */
    @Synchronized
    private fun saveRecord(): RecordEntity {
        // The recording (the status message) is the source; the text goes to a result file of its
        // own, which is the path here.
        val path = getResultFilePath(buildTimestampedName(featureEntry!!.detailNameAlt))
        // 构建录音数据库记录
        val fileName = FileUtils.getFileName(path)
        // Id 0 and a finished progress state; the path is also stored as the record's file
        // location.
        val entity = RecordEntity(0,
            fileName,
            featureEntry!!.detailTypeAlt,
            featureEntry!!.detailNameAlt,
            featureEntry!!.groupTypeAlt,
            featureEntry!!.groupNameAlt,
            featureEntry!!.statisticsTypeAlt,
            statusMessage,
            path,
            progress = RecordProgress.P_FINISHED)
        // 保存文本内容到文件中
        when {
            // The translation mode writes the full source sentence list, the joined translated
            // text and both languages; it asserts that both languages are set.
            FeatureTypeChecks.isRecordTrans(featureEntry!!.detailTypeAlt) -> {
                val data = TransResultData(
                    sentences,
                    translatedSentences.joinSentences(),
                    sourceLanguage!!,
                    targetLanguage!!)
                FileUtils.writeText(path, JsonUtils2.toJson(data))
            }
            else -> {
                // The plain mode writes only the source sentence list.
                val data = RecordToTextResultData(sentences)
                FileUtils.writeText(path, JsonUtils2.toJson(data))
            }
        }
        // The database row is inserted only after the JSON file has been written.
        insertEntity(entity)
        return entity
    }


    /**
     * Counts characters of the last joined source text: more than 5000 in translation mode or more
     * than 10000 otherwise. Example: 5001 characters in translation mode returns true; no text yet
     * returns false.
     */
    private fun isTextLimitReached(): Boolean {
        val value = featureEntry?.detailTypeAlt
        val limitLength = if(FeatureTypeChecks.isRecordTrans(value)) {
            5000
        } else {
            10000
        }
        val text = resultText.value
        return text != null && text.length > limitLength
    }

    /**
     * Extends the base duration check, so either the text limit or the base limit ends the
     * session.
     */
    override fun isOverMaxDuration(): Boolean {
        return isTextLimitReached() || super.isOverMaxDuration()
    }

    /**
     * Reached when the base class decides the session is over; saves and opens a new session
     * instead of leaving the screen.
     */
    override fun finishRecording() {
        // 执行保存操作
        pause()
        haltRecording()
        autoSaveAndRestart()
    }

    override fun stopRecording() {
        // Captured after the base stop so the next session's sentences are offset by the time
        // recorded so far.
        super.stopRecording()
        prevSessionElapsed = getElapsedMs()
    }

    /**
     * 设置录制文件的语言
     */
    fun setRecordLanguage(value: Language?) {
        // Only stored; start and resume read its code in plain mode.
        recordLanguage = value
    }

    /**
     * In translation mode, start and resume send this language's code to the server.
     */
    fun setSourceLanguage(value: Language?) {
        sourceLanguage = value
    }

    fun getSourceLanguage(): Language? = sourceLanguage

    /**
     * Start and resume refuse to run in translation mode while this has no code.
     */
    fun setTargetLanguage(value: Language?) {
        targetLanguage = value
    }

    fun getTargetLanguage(): Language? = targetLanguage



    /**
     * Same guard and permission flow as startRecord, but it keeps the current activity reference
     * and entry and continues through resume instead of start.
     */
    fun startRecordIfAllowed(activity: FragmentActivity) {
        // 判断当前是否有录制任务
        if (isRecording()) {
            ToastCompat.showShortToast(R.string.tip_record_over_limit)
            return
        }
        PermissionUtil.requestAudioPermission(activity, object : MultiPermissionCallback() {
            override fun onDenied(permissions: List<String>?) {
                RouteUtils.open(activity, featureEntry, object : ICallback<Boolean> {
                    override fun onResult(data: Boolean?) {
                        resume()
                    }
                })
            }

            override fun onResult(
                grantedPermissions: List<String>?,
                deniedPermissions: List<String>?
            ) {

            }
        })
    }

    /**
     * 获取Token、重新继续录制录制
     */
    private fun resume() {
        // Picks the request language by mode: record language in plain mode, source language in
        // translation mode, which also requires a target. A mode that matches neither leaves it
        // null and shows the source-language toast.
        var language: String? = null
        if(FeatureTypeChecks.isRecordToText(featureEntry?.detailTypeAlt)) {
            language = recordLanguage?.code
        } else if(FeatureTypeChecks.isRecordTrans(featureEntry?.detailTypeAlt)) {
            language = sourceLanguage?.code
            if(targetLanguage?.code.isNullOrEmpty()) {
                ToastCompat.showShortToast(R.string.tip_no_selected_trans_language)
                return
            }
        }
        if(language.isNullOrEmpty()) {
            ToastCompat.showShortToast(R.string.tip_no_selected_src_language)
            return
        }

        // Every branch of the request callback below calls hideLoading.
        showLoading()

        val data = RecordToTextRequestData(language)
        RecordApi.recordToText(data, object : RequestCallback<AliConfigData> {
            override fun onSuccess(data: AliConfigData?) {
                if(data == null || data.invalid()) {
                    hideLoading()
                    ToastCompat.showShortToast(R.string.tip_config_exception_then_retry)
                    return
                }
                viewModelScope.launch(Dispatchers.Main) {
                    // Reinitializes the existing SDK instance with only the new app key in text
                    // and token in tag; no new debug path or callback is passed, and prepareRecord
                    // and startRecognition are not called here.
                    val baseText = BaseText()
                    baseText.text = data.appKey!!
                    baseText.tag = data.token!!
                    val ret = NuiDialogSDK.getInstance().initialize(baseText)
                    if(ret) {
                        // The state is posted only when initialization reports success.
                        recordingState.postValue(true)
                    } else {
                        ToastCompat.showShortToast(R.string.tip_network_exception_then_retry)
                    }
                    hideLoading()
                }
            }

            override fun onFail(code: Int, message: String?) {
                super.onFail(code, message)
                hideLoading()
                ToastCompat.showShortToast(R.string.tip_network_exception_then_retry)
            }
        })
    }

    /**
     * 获取Token、初始化并开始录制
     */
    private fun start() {
        // Both mode checks run in sequence; in translation mode a missing target code stops here
        // before the language check below.
        var language: String? = null
        if(FeatureTypeChecks.isRecordToText(featureEntry?.detailTypeAlt)) {
            language = recordLanguage?.code
        }
        if(FeatureTypeChecks.isRecordTrans(featureEntry?.detailTypeAlt)) {
            language = sourceLanguage?.code
            if(targetLanguage?.code.isNullOrEmpty()) {
                ToastCompat.showShortToast(R.string.tip_no_selected_trans_language)
                return
            }
        }
        if(language.isNullOrEmpty()) {
            ToastCompat.showShortToast(R.string.tip_no_selected_src_language)
            return
        }

        // Every branch of the request callback below calls hideLoading.
        showLoading()
        val data = RecordToTextRequestData(language)
        RecordApi.recordToText(data, object : RequestCallback<AliConfigData> {
            override fun onSuccess(data: AliConfigData?) {
                if(data == null || data.invalid()) {
                    hideLoading()
                    ToastCompat.showShortToast(R.string.tip_config_exception_then_retry)
                    return
                }
                viewModelScope.launch(Dispatchers.Main) {
                    // NUI SDK初始化
                    val dialog = NuiDialogSDK.getInstance()
                    val context = AppRuntime.getContext()
                    // The third argument is a debug directory under the cache directory, made
                    // unique per start by appending the current time in milliseconds, as in
                    // nui_debug/nui_debug_ followed by that number.
                    val initParam = InitOptions(
                        false,
                        ServiceProvider.getStatisticsService().get50Uid(),
                        AppRuntime.getContext().cacheDir.absolutePath
                                + File.separator + "nui_debug"
                            + File.separator + "nui_debug_" + System.currentTimeMillis()
                    )
                    initParam.appKey = data.appKey!!
                    initParam.token = data.token!!
                    // Registers this ViewModel as the callback, which routes audio requests, state
                    // changes and results back into the methods above.
                    val ret = dialog.initialize(
                        context,
                        initParam,
                        this@RecordToTextViewModel)
                    if(!ret) {
                        hideLoading()
                        ToastCompat.showShortToast("初始化失败，请稍后再试")
                    } else {
                        // The recorder is prepared with a timestamped name before recognition
                        // starts, so audio is available when the SDK first asks onNuiNeedAudioData
                        // for data.
                        prepareRecord(buildTimestampedName(featureEntry?.detailNameAlt))
                        val isStarted = NuiDialogSDK.getInstance().startRecognition()
                        if(isStarted) {
                            recordingState.postValue(true)
                        } else {
                            ToastCompat.showShortToast(R.string.tip_network_exception_then_retry)
                        }
                        hideLoading()
                    }
                }
            }

            // After the base handling, the loading state is hidden and a retry toast is shown.
            override fun onFail(code: Int, message: String?) {
                super.onFail(code, message)
                hideLoading()
                ToastCompat.showShortToast(R.string.tip_network_exception_then_retry)
            }
        })
    }


}
