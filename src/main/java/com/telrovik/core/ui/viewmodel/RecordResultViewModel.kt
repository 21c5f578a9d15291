/*
 * Backs a result screen for one stored record: setResultEntity must be called first, since every
 * other method branches on that entity's type and paths. parseResult reads the entity's result or
 * source file off the main thread, decodes it by type and posts sentences, plain text or
 * translation to LiveData. saveText does the reverse, serialising edited content back to a file
 * and recording the path on the entity. The language pair loaded by parseResult is reused by
 * saveText and translateText. prepareAudio hands an audio file path to the inherited player.
 */
package com.telrovik.core.ui.viewmodel

import android.util.Log
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import app.feature.data.AudioTransResultData
import app.feature.data.RecordToTextResultData
import app.feature.data.TransResultData
import app.feature.data.toNuiTextInfoList
import app.feature.data.toSentenceList
import com.lib.base.compat.ToastCompat
import com.lib.base.util.ClipboardUtils
import com.lib.base.util.FileTypes
import com.lib.base.util.FileUtils
import com.lib.base.util.JsonUtils2
import com.lib.http.RequestCallback
import com.telrovik.R
import com.telrovik.constants.FeatureTypeChecks
import com.telrovik.core.api.RecordApi
import com.telrovik.core.bean.AudioToTextData
import com.telrovik.core.bean.Language
import com.telrovik.core.bean.NormalResultData
import com.telrovik.core.bean.SentenceData
import com.telrovik.core.bean.TextTransRequestData
import com.telrovik.core.dao.RecordEntity
import com.telrovik.core.dao.buildTimestampedName
import com.telrovik.core.dao.renameEntity
import com.telrovik.core.dao.updateResPath
import com.telrovik.core.dao.updateSrcPath
import com.telrovik.os.AppRuntime
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * 记录结果视图模型
 * 负责管理录音转文字结果的展示、文本编辑、重命名、内容复制以及播放准备等逻辑
 */
class RecordResultViewModel : PlayerViewModel() {

    companion object {
        private const val TAG = "RecordResultViewModel"
    }

    /**
     * Private mutable holders exposed only as read-only LiveData through the getters below, so the
     * UI can observe but not write them.
     */
    private val audioPath2 = MutableLiveData<String>()
    private val text = MutableLiveData<String>()
    private val translatedText = MutableLiveData<String>()
    private val sentences = MutableLiveData<List<SentenceData>>()

    // 结果实体对象
    private var recordEntity: RecordEntity? = null
    // 录音转文字结果
    private var recordToTextData: RecordToTextResultData? = null
    // 录音翻译结果
    private var recordTransData: TransResultData? = null
    // 音频翻译结果
    private var audioTransData: AudioTransResultData? = null
    // 源语言与目标语言
    private var sourceLang: Language? = null
    private var targetLang: Language? = null


    /**
     * 复制文本到剪贴板
     * @param inputText 原文
     * @param inputTrans 译文（仅在翻译模式下有效）
     */
    fun copyText(inputText: String, inputTrans: String) {
        // In translation mode both texts are copied with labels; for inputText "hi" and inputTrans
        // "你好" the clipboard gets "原文：\nhi\n\n译文：\n你好".
        if (isTranslationRecord()) {
            ClipboardUtils.copyToClipboard(AppRuntime.getContext(), StringBuilder().apply {
                append("原文：").append("\n").append(inputText).append("\n\n")
                append("译文：").append("\n").append(inputTrans)
            })
        } else {
            ClipboardUtils.copyToClipboard(AppRuntime.getContext(), inputText)
        }
        ToastCompat.showShortToast(R.string.already_copy)
    }

    fun getAudioPath2(): LiveData<String> = audioPath2
    fun getText(): LiveData<String> = text
    fun getSentences(): LiveData<List<SentenceData>> = sentences
    fun getTranslatedText(): LiveData<String> = translatedText

    /**
     * 判断是否包含音频内容（支持播放）
     */
    fun hasAudioContent(): Boolean {
        // True for three record types; text-to-audio and translation-of-audio types fall through
        // to false here.
        return FeatureTypeChecks.isRecordToText(recordEntity?.type)
                || FeatureTypeChecks.isRecordTrans(recordEntity?.type)
                || FeatureTypeChecks.isAudioToText(recordEntity?.type)
    }

    /**
     * 设置当前处理的录音实体
     */
    fun setResultEntity(resultEntity: RecordEntity) {
        // Must run before parseResult, saveText, prepareAudio or translateText; while the entity
        // is null every type check sees null.
        this.recordEntity = resultEntity
    }

    /**
     * 解析不同类型的录音转换结果并更新 LiveData
     */
    fun parseResult() {
        // File reading and JSON parsing run on the IO dispatcher, so results are delivered with
        // postValue rather than setValue.
        viewModelScope.launch(Dispatchers.IO) {
            when (recordEntity?.type) {
                "AUDIO_TO_TEXT" -> {
                    // This decoded data is not kept in a field; only its sentences reach the UI,
                    // and saveText rebuilds the object from the edited list.
                    val data = JsonUtils2.fromJson(FileUtils.readFile(recordEntity?.resPath), AudioToTextData::class.java)
                    sentences.postValue(data.sentences)
                }
                "RECORD_TO_TEXT" -> {
                    recordToTextData = JsonUtils2.fromJson(
                        FileUtils.readFile(recordEntity?.resPath),
                        RecordToTextResultData::class.java
                    )
                    // The decoded object is kept in recordToTextData, and its text list is
                    // converted to SentenceData before posting.
                    sentences.postValue(recordToTextData?.textList.toSentenceList())
                }
                "TEXT_TO_AUDIO", "IMAGE_TO_AUDIO" -> {
                    // For these types the editable text lives in the source file, not the result
                    // file.
                    val fileInput = FileUtils.readFile(recordEntity?.srcPath)
                    text.postValue(fileInput)
                }
                "AUDIO_TRANS" -> {
                    audioTransData = JsonUtils2.fromJson(
                        FileUtils.readFile(recordEntity?.resPath),
                        AudioTransResultData::class.java
                    )
                    // The stored source language goes into targetLang and the stored target
                    // language into sourceLang; saveText writes them back as the third and fourth
                    // constructor arguments in that same order.
                    targetLang = audioTransData?.srcLang
                    sourceLang = audioTransData?.tarLang
                    text.postValue(audioTransData?.text)
                    translatedText.postValue(audioTransData?.transText)
                }
                "RECORD_TRANS" -> {
                    recordTransData = JsonUtils2.fromJson(
                        FileUtils.readFile(recordEntity?.resPath),
                        TransResultData::class.java
                    )
                    targetLang = recordTransData?.srcLang
                    sourceLang = recordTransData?.tarLang
                    sentences.postValue(recordTransData?.textList.toSentenceList())
                    translatedText.postValue(recordTransData?.transText)
                }
            }
        }
    }

    /**
     * 重命名当前结果
     * @param newName 新名称
     */
    fun renameRecord(newName: String) {
        // Runs on IO because renameEntity persists the change; the entity may be null if
        // setResultEntity was never called.
        viewModelScope.launch(Dispatchers.IO) {
            renameEntity(recordEntity, newName)
        }
    }

    /**
     * 保存编辑后的文本或翻译结果
     * @param list 句子列表
     * @param text 编辑后的原文
     * @param transText 编辑后的译文（翻译模式）
     */
    fun saveText(list: List<SentenceData>?, text: String, transText: String) {
        // Each branch reuses the entity's existing path when set, otherwise creates a timestamped
        // name from funcName, writes the file, then stores the path on the entity so the next
        // parseResult finds it.
        viewModelScope.launch(Dispatchers.IO) {
            when (recordEntity?.type) {
                "AUDIO_TO_TEXT" -> {
                    var resPath = recordEntity?.resPath
                    // An empty or null path both count as missing; for example a fresh record with
                    // resPath "" gets a new timestamped name.
                    if (resPath.isNullOrEmpty())
                        resPath = buildTimestampedName(recordEntity!!.funcName)
                    // Here text is the method parameter, which shadows the text LiveData field.
                    FileUtils.writeText(resPath, JsonUtils2.toJson(AudioToTextData(text, list)))
                    updateResPath(recordEntity, resPath)
                }
                "RECORD_TO_TEXT" -> {
                    var resPath = recordEntity?.resPath
                    if (resPath.isNullOrEmpty())
                        resPath = buildTimestampedName(recordEntity?.funcName)
                    FileUtils.writeText(
                        resPath,
                        JsonUtils2.toJson(RecordToTextResultData(list.toNuiTextInfoList()))
                    )
                    updateResPath(recordEntity, resPath)
                }
                "TEXT_TO_AUDIO", "IMAGE_TO_AUDIO" -> {
                    var srcPath = recordEntity?.srcPath
                    if (srcPath.isNullOrEmpty())
                        srcPath = buildTimestampedName(recordEntity?.funcName)
                    FileUtils.writeText(srcPath, text)
                    updateSrcPath(recordEntity, srcPath)
                }
                "AUDIO_TRANS" -> {
                    var resPath = recordEntity?.resPath
                    if (resPath.isNullOrEmpty())
                        resPath = buildTimestampedName(recordEntity!!.funcName)
                    FileUtils.writeText(
                        resPath,
                        JsonUtils2.toJson(AudioTransResultData(text, transText, targetLang, sourceLang))
                    )
                    updateResPath(recordEntity, resPath)
                }
                "RECORD_TRANS" -> {
                    var resPath = recordEntity?.resPath
                    if (resPath.isNullOrEmpty())
                        resPath = buildTimestampedName(recordEntity?.funcName)
                    FileUtils.writeText(
                        resPath,
                        JsonUtils2.toJson(
                            TransResultData(
                                list.toNuiTextInfoList(),
                                transText,
                                targetLang,
                                sourceLang
                            )
                        )
                    )
                    updateResPath(recordEntity, resPath)
                }
                else -> {
                    // 类型缺失或未知时提示数据异常
                    viewModelScope.launch {
                        ToastCompat.showShortToast(R.string.tip_data_exception)
                    }
                }
            }
        }
    }

    /**
     * 判断当前是否为翻译类型的记录
     */
    fun isTranslationRecord(): Boolean {
        // Used by copyText and translateText to pick translation behaviour; matches record and
        // audio translation types.
        return FeatureTypeChecks.isRecordTrans(recordEntity?.type) || FeatureTypeChecks.isAudioTrans(recordEntity?.type)
    }

    /**
     * 准备音频播放路径
     */
    fun prepareAudio() {
        var audioPath: String? = null
        // The result path is checked first; the source path is only used when the result path is
        // not an audio file.
        if (FileTypes.isAudioFile(recordEntity?.resPath)) {
            audioPath = recordEntity?.resPath
        } else if (FileTypes.isAudioFile(recordEntity?.srcPath)) {
            audioPath = recordEntity?.srcPath
        }

        Log.d(TAG, "prepareAudio: $audioPath")
        // With no audio file on either path, nothing is prepared and audioPath2 is left unchanged.
        if (audioPath.isNullOrEmpty()) {
            return
        }
        prepare(audioPath)

        // Uses setValue, so this method has to be called on the main thread.
        audioPath2.value = audioPath
    }

    /**
     * 对当前文本进行翻译
     * @param text 待翻译文本
     */
    fun translateText(text: String) {
        // Outside translation records this is a silent no-op, with no toast.
        if (!this.isTranslationRecord()) {
            return
        }
        // Whitespace-only input counts as empty; the request sends targetLang's code second and
        // sourceLang's code third, with null codes when no languages were loaded.
        if (text.trim().isNotEmpty()) {
            RecordApi.textTrans(TextTransRequestData(
                text,
                targetLang?.code,
                sourceLang?.code
            ), object : RequestCallback<NormalResultData> {
                override fun onSuccess(data: NormalResultData?) {
                    // postValue is used because the callback thread is not fixed here; a null
                    // result clears the translation to an empty string.
                    this@RecordResultViewModel.translatedText.postValue(data?.result ?: "")
                }

                override fun onFail(code: Int, message: String?) {
                    // Falls back to a fixed failure message when the server gives none.
                    ToastCompat.showShortToast(if (message.isNullOrEmpty()) "翻译失败" else message)
                }
            })
        } else {
            ToastCompat.showShortToast(R.string.tip_no_text_to_translate)
        }
    }
}
