/*
 * Drives a text-to-speech screen: it holds the chosen voice entry ("anchormen"),
 * speed/volume/pitch settings and, for restored image records, recognized text, then submits text
 * to RecordApi.textToAudio. init must be called first: it stores the feature entry, may restore a
 * RecordEntity on the IO dispatcher, and loads the voice config whose first entry becomes the
 * selection. Each submission is validated and routed through RouteUtils.open, and its callback
 * either plays a preview, downloads finished audio and saves a finished record, or saves a pending
 * record with the task id. Recently used voice ids persist in MmkvStore and are copied to the head
 * of the voice list.
 */
package com.telrovik.core.ui.viewmodel

import android.app.Activity
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.lib.base.callback.ICallback
import com.lib.base.compat.ToastCompat
import com.lib.base.util.FileUtils
import com.lib.base.util.JsonUtils2
import com.lib.base.util.MmkvStore
import com.lib.base.util.ktx.finishSafely
import com.lib.base.util.ktx.toLongOrDefault
import com.lib.base.util.ktx.truncate
import com.lib.http.RequestCallback
import com.telrovik.R
import com.telrovik.constants.FeatureTypeChecks
import com.telrovik.constants.RecordProgress
import com.telrovik.core.api.RecordApi
import com.telrovik.core.bean.Anchormen
import com.telrovik.core.bean.FeatureEntryData
import com.telrovik.core.bean.TaskResult
import com.telrovik.core.bean.TextRecognizeData
import com.telrovik.core.bean.TextToAudioConfig
import com.telrovik.core.bean.TextToAudioRequestData
import com.telrovik.core.dao.RecordEntity
import com.telrovik.core.dao.buildTimestampedName
import com.telrovik.core.dao.insertEntity
import com.telrovik.core.dao.queryEntityById
import com.telrovik.core.dao.updateEntity
import com.telrovik.core.route.RouteUtils
import com.telrovik.core.storage.MStorage
import com.telrovik.core.storage.getResultFilePath
import com.telrovik.core.storage.getTextFilePath
import com.telrovik.core.utils.ActivityNavigator
import app.feature.data.isTaskDone
import app.feature.data.toDistinctCategoryList
import app.feature.data.toFeatureEntryData
import java.text.DecimalFormat
import kotlinx.coroutines.launch
import kotlinx.coroutines.Dispatchers

/**
 * 文字/图像转语音核心 VM
 */
class TextToAudioViewModel : AuditionViewModel() {
    /**
     * Built by buildAnchormenList: recent copies first, then the full cloud list, so a voice can
     * appear twice; null until config loads, when config is empty, or after
     * setAnchormenList(null).
     */
    private var anchormenList: List<Anchormen>? = null
    /**
     * Category names derived from anchormenList by toDistinctCategoryList, refreshed only when
     * config loads.
     */
    private var cachedNames: List<String>? = null
    /**
     * Set in init and possibly replaced by the restored record's data; submitTextToAudio refuses
     * to run while it is null.
     */
    private var featureEntry: FeatureEntryData? = null
    private val recognizedText = MutableLiveData<String>()
    private val selectedAnchormen = MutableLiveData<Anchormen?>()
    /**
     * Pairs the raw duration with its formatted label from setDurationText.
     */
    private val durationText2 = MutableLiveData<Pair<Int, String>>()
    /**
     * When non-null, both save paths update this entity in place instead of inserting, so a
     * restored or first-saved record is reused by later generations from the same VM.
     */
    private var recordEntity: RecordEntity? = null
    /**
     * One decimal place, e.g. 3.14f formats as "3.1".
     */
    private val decimalFormat = DecimalFormat("0.0")
    /**
     * Speed, volume and pitch default to 5, change only through setPlaySettings, and are read when
     * a request is built.
     */
    private var speed = 5
    private var volume = 5
    private var pitch = 5
    /**
     * Checks run in order: feature entry, non-null text, non-blank text, then a selected voice
     * with a non-empty id; the first failure shows its toast and returns, e.g. "   " fails the
     * trim check.
     */
    private fun submitTextToAudio(activity: Activity, text: String?, isPreview: Boolean) {
        val feature = featureEntry ?: run {
            ToastCompat.showShortToast(R.string.tip_data_exception)
            return
        }
        val rawText = text ?: run {
            ToastCompat.showShortToast(R.string.tip_no_text_input)
            return
        }
        if (rawText.trim().isEmpty()) {
            ToastCompat.showShortToast(R.string.tip_no_text_input)
            return
        }
        val anchormen = selectedAnchormen.value
        val anchormenId = anchormen?.id
        if (anchormenId.isNullOrEmpty()) {
            ToastCompat.showShortToast(R.string.tip_no_selected_anchormen)
            return
        }

        // The request is built only inside onResult; the isHandled value passed back is not
        // checked.
        RouteUtils.open(activity, feature, object : ICallback<Boolean> {
            override fun onResult(isHandled: Boolean?) {
                showLoading()
                if (!isPreview) {
                    // Only real generations reorder the recently used list; previews leave it
                    // untouched.
                    recordAnchormenUsageId(anchormenId)
                }
                val request = TextToAudioRequestData(
                    text = rawText,
                    anchorman = anchormenId,
                    speechRate = this@TextToAudioViewModel.speed,
                    volume = this@TextToAudioViewModel.volume,
                    pitchRate = pitch,
                    audition = isPreview
                )
                RecordApi.textToAudio(request, object : RequestCallback<TaskResult> {
                    override fun onSuccess(data: TaskResult?) {
                        if (data.isTaskDone()) {
                            hideLoading()
                            ToastCompat.showShortToast(R.string.tip_task_failed_then_retry)
                            return
                        }
                        // From here the response must carry a non-null sync flag and, when sync is
                        // true, a non-null result URL, or the !! assertions throw.
                        val result = data!!
                        // When sync is true the result field already holds the audio URL;
                        // otherwise the task id is saved for later querying.
                        if (result.sync!!) {
                            autoPlay = true
                            resetOnStop = true
                            val audioUrl = result.result!!
                            // A preview is handed to the base class for playback and nothing is
                            // written to storage or the database.
                            if (isPreview) {
                                clearAudition()
                                prepare(audioUrl)
                                hideLoading()
                            } else {
                                // The audio name is the timestamped base name plus the URL's
                                // extension, and the same base name names the text file, so both
                                // files of one record share a stem.
                                val baseName = buildTimestampedName(featureEntry!!.featureNameAlt)
                                val audioName = baseName + FileUtils.getFileExtension(result.result)
                                val audioPath = getResultFilePath(audioName)
                                MStorage.download(
                                    audioUrl, audioPath,
                                    object : MStorage.IStorageCallback<String> {
                                        // Only the download's success path is handled: text is
                                        // written, the record is saved as finished, the result
                                        // screen opens and this activity finishes.
                                        override fun onSuccess(data: String) {
                                            val textPath =
                                                getTextFilePath(baseName)
                                            FileUtils.writeText(textPath, rawText)
                                            if (recordEntity == null) {
                                                recordEntity = RecordEntity(
                                                    title = baseName,
                                                    type = featureEntry!!.typeAlt,
                                                    funcName = featureEntry!!.featureNameAlt,
                                                    groupType = featureEntry!!.groupTypeAlt,
                                                    groupName = featureEntry!!.groupNameAlt,
                                                    statisticsType = featureEntry!!.statisticsTypeAlt,
                                                    srcPath = textPath,
                                                    resPath = audioPath,
                                                    progress = RecordProgress.P_FINISHED
                                                )
                                                insertEntity(recordEntity!!)
                                            } else {
                                                recordEntity!!.srcPath = textPath
                                                recordEntity!!.resPath = audioPath
                                                recordEntity!!.progress = RecordProgress.P_FINISHED
                                                updateEntity(recordEntity!!)
                                            }
                                            val entity = recordEntity!!
                                            ActivityNavigator.openTextRecordResult(
                                                entity,
                                                featureEntry?.tabTypeAlt
                                            )
                                            hideLoading()
                                            activity.finishSafely()
                                        }
                                    }
                                )
                            }
                        } else {
                            // The asynchronous branch stores the text and task id as
                            // waiting-for-query, then shows the in-progress dialog; the activity
                            // stays open.
                            persistRecord(rawText, featureEntry!!, result.taskId)
                            hideLoading()
                            showTaskInDoingDialog(activity)
                        }
                    }

                    override fun onCompleted() {
                        super.onCompleted()
                    }

                    // Failure hides loading and asks the user to retry; onCompleted adds nothing
                    // beyond super.
                    override fun onFail(code: Int, message: String?) {
                        super.onFail(code, message)
                        hideLoading()
                        ToastCompat.showShortToast(R.string.tip_task_failed_then_retry)
                    }
                })
            }
        })
    }

    private fun loadConfig() {
        val api = RecordApi
        api.fetchTextToAudioConfig(
            object : RequestCallback<TextToAudioConfig> {
                // On success the list and categories are rebuilt and the first entry is posted as
                // the selection, which is a recent copy whenever any stored id matches; an empty
                // list shows a toast and leaves the previous selection as it was.
                override fun onSuccess(data: TextToAudioConfig?) {
                    anchormenList = buildAnchormenList(data?.anchormen)
                    cachedNames = anchormenList?.toDistinctCategoryList()
                    if (anchormenList.isNullOrEmpty()) {
                        ToastCompat.showShortToast(R.string.tip_no_anchormen)
                        return
                    }
                    selectedAnchormen.postValue(anchormenList!![0])
                }

                override fun onCompleted() {
                    super.onCompleted()
                }

                override fun onFail(code: Int, message: String?) {
                    super.onFail(code, message)
                }
            })
    }

    /**
     * Linear scan returning the first entry whose id equals findId, or null when none matches.
     */
    private fun findAnchormenById(findId: String, list: List<Anchormen>): Anchormen? {
        for (anchormen in list) {
            if (findId == anchormen.id) {
                return anchormen
            }
        }
        return null
    }

    /**
     * Returns the stored id list, newest first, or null when nothing was stored.
     */
    private fun loadUsedAnchormenIds(): List<String>? {
        val list = MmkvStore.getList(
            "main", "key_anchormen_used", String::class.java
        )
        return list
    }

    /**
     * Mirrors the download path but stores no result path, marks progress P_WAIT_QUERY and keeps
     * the task id; the also block assigns recordEntity before the insert so later calls update it.
     */
    private fun persistRecord(text: String?, featureData: FeatureEntryData, taskId: String?) {
        val baseName = buildTimestampedName(featureData.featureNameAlt)
        val textPath = getTextFilePath(baseName)
        FileUtils.writeText(textPath, text)
        if (recordEntity == null) {
            val entity = RecordEntity(
                title = baseName,
                type = featureData.typeAlt,
                funcName = featureData.featureNameAlt,
                groupType = featureData.groupTypeAlt,
                groupName = featureData.groupNameAlt,
                statisticsType = featureData.statisticsTypeAlt,
                srcPath = textPath,
                progress = RecordProgress.P_WAIT_QUERY,
                taskId = taskId
            ).also { recordEntity = it }
            insertEntity(entity)
        } else {
            recordEntity!!.srcPath = textPath
            recordEntity!!.progress = RecordProgress.P_WAIT_QUERY
            recordEntity!!.taskId = taskId
            updateEntity(recordEntity!!)
        }
    }

    /**
     * Move-to-front list: [a, b, c] with b becomes [b, a, c]; a new id on a full list of 8 goes
     * first and the oldest is dropped.
     */
    private fun recordAnchormenUsageId(anchormenId: String) {
        val usedIds = loadUsedAnchormenIds()
        val mutableList: MutableList<String> = if (usedIds != null) {
            usedIds.toMutableList()
        } else {
            ArrayList<String>()
        }
        // The break removes only the first occurrence of the id.
        if (mutableList.contains(anchormenId)) {
            val itr = mutableList.iterator()
            while (itr.hasNext()) {
                val id = itr.next()
                if (id == anchormenId) {
                    itr.remove()
                    break
                }
            }
        }
        mutableList.add(0, anchormenId)
        // 最近使用最多保留 8 个
        if (mutableList.size > 8) {
            mutableList.removeLast()
        }
        MmkvStore.putList("main", "key_anchormen_used", mutableList)
    }

    /**
     * Example: cloud [A, B] with stored ids [B, Z] yields [B labelled "最近使用", A, B]; Z is skipped
     * as it is not in the cloud list, and a null or empty cloud list returns null regardless of
     * stored ids.
     */
    private fun buildAnchormenList(cloudList: List<Anchormen>?): List<Anchormen>? {
        if (cloudList.isNullOrEmpty()) {
            return null
        }
        val result = ArrayList<Anchormen>()
        val usedIds = loadUsedAnchormenIds()
        if (!usedIds.isNullOrEmpty()) {
            val recentList = ArrayList<Anchormen>()
            for (id in usedIds) {
                val matched = findAnchormenById(id, cloudList)
                if (matched != null) {
                    recentList.add(matched.copy(cate = "最近使用"))
                }
            }
            if (recentList.isNotEmpty()) {
                result.addAll(0, recentList)
            }
        }
        result.addAll(cloudList)
        return result
    }

    /** 试听：把文字送去合成预览 */
    fun previewText(activity: Activity, text: String) {
        // Previews send at most 100 characters, as cut by truncate.
        submitTextToAudio(activity, text.truncate(100), true)
    }

    /**
     * 按分类筛选分角
     */
    fun getAnchormenByCategory(category: String?): List<Anchormen>? {
        // Returns null before the list is loaded; matching is exact on cate, so "最近使用" returns the
        // recent copies and a null category matches entries whose cate is null.
        val list = anchormenList ?: return null
        val filtered = ArrayList<Anchormen>()
        for (anchormen in list) {
            if (category == anchormen.cate) {
                filtered.add(anchormen)
            }
        }
        return filtered
    }

    /** 展示用：当前可选分角列表 */
    fun getAnchormenList(): List<Anchormen>? = anchormenList

    /** 展示用：分类名列表 */
    fun getCachedNames(): List<String>? = cachedNames

    /** 展示用：当前选中的分角 */
    fun getSelectedAnchormenLiveData(): LiveData<Anchormen?> = selectedAnchormen
    /**
     * Reads the LiveData value directly, so a selection posted by selectAnchormen shows up here
     * only after the main thread processes the post.
     */
    fun getSelectedAnchormen(): Anchormen? = selectedAnchormen.value

    /** 展示用：当前设置的音量 */
    fun getVolume(): Int = volume

    /** 展示用：识别出的文本 */
    fun getRecognizedTextLiveData(): LiveData<String> = recognizedText
    fun getSpeed(): Int = speed

    /** 触发音频转换：按当前语速/音量/音调把文字提交合成 */
    fun generateAudio(activity: Activity, text: String) {
        // Full generation sends up to 10000 characters, as cut by truncate.
        submitTextToAudio(activity, text.truncate(10000), false)
    }

    /**
     * 初始化VM
     * 加载功能数据，并请求配置
     */
    fun init(resultId: String?, featureEntryData: FeatureEntryData?) {
        // featureEntry is set at once and loadConfig starts without waiting for the database
        // lookup, which may later replace featureEntry and recordEntity from the IO thread.
        featureEntry = featureEntryData
        if (!resultId.isNullOrEmpty()) {
            viewModelScope.launch(Dispatchers.IO) {
                val entity =
                    queryEntityById(resultId.toLongOrDefault())
                if (entity != null) {
                    recordEntity = entity
                    featureEntry = entity.toFeatureEntryData()
                    // Only image-to-audio records read their dataPath JSON into TextRecognizeData;
                    // a failed parse posts null text.
                    if (FeatureTypeChecks.isImageToAudio(entity.type)) {
                        val recognizeData = JsonUtils2.fromJson(
                            FileUtils.readFile(entity.dataPath), TextRecognizeData::class.java
                        )
                        recognizedText.postValue(recognizeData?.getText())
                    }
                }
            }
        }
        loadConfig()
    }

    fun setDurationText(duration: Int, fileSize: Float) {
        // The label formats fileSize as seconds, e.g. 12.34f gives "[12.3s]", while duration is
        // passed on unchanged; setValue requires the main thread.
        val text = "[" + decimalFormat.format(fileSize) + "s]"
        durationText2.setValue(Pair<Int, String>(duration, text))
    }

    /**
     * 设置语速/音量/音调
     */
    fun setPlaySettings(volume: Int, speed: Int, pitch: Int) {
        // Values are stored without range checks and apply to the next submission only.
        this.speed = speed
        this.volume = volume
        this.pitch = pitch
    }

    fun getDurationTextLiveData(): LiveData<Pair<Int, String>> = durationText2

    /**
     * 选中某个分角
     */
    fun selectAnchormen(anchormen: Anchormen?) {
        // postValue lets any thread call this; observers receive the value once the main thread
        // handles it.
        selectedAnchormen.postValue(anchormen)
    }

    fun setAnchormenList(list: List<Anchormen>?) {
        // Replaces the list without recomputing cachedNames or the current selection.
        anchormenList = list
    }

    fun getPitch(): Int = pitch

    companion object {
        private const val MAX_PREVIEW_LENGTH = 100
        private const val RECENT_LABEL = "最近使用"
        private const val MAX_RECENT_COUNT = 8
        const val ANCHORMEN_KEY = "anchormen"
        const val PLAY_SETTING_KEY = "playSetting"
        const val INTERVAL_KEY = "interval"
    }
}
