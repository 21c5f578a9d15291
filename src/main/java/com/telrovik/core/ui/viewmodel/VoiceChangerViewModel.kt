/*
 * Runs a voice-recording screen that declares a 60-second maxDuration, offers a list of voices
 * headed by an entry for the unaltered recording, and on save either keeps the raw recording or
 * sends it for conversion. The recorder itself lives in the RecordViewModel parent (prepareRecord,
 * resumeRecording, stopRecording, haltRecording, filePath, statusMessage). startRecord stores
 * featureData, and save later needs it, so startRecord must run first. The voice list and the
 * current choice are LiveData, filled by loadAnchormen and changed by setSelectedAnchormen. save
 * runs a chain of callbacks: upload, convert, then either download the result or store a pending
 * task, and finally open the result screen or a dialog.
 */
package com.telrovik.core.ui.viewmodel

import android.app.Activity
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.lib.base.callback.ICallback
import com.lib.base.compat.ToastCompat
import com.lib.base.util.FileUtils
import com.lib.base.util.ktx.finishSafely
import com.lib.base.util.ktx.getOrNull
import com.lib.http.RequestCallback
import com.telrovik.R
import com.telrovik.core.api.RecordApi
import com.telrovik.core.bean.Anchormen
import com.telrovik.core.bean.FeatureEntryData
import com.telrovik.core.bean.TaskResult
import com.telrovik.core.bean.UploadFileRequestData
import com.telrovik.core.bean.VoiceChangerConfig
import com.telrovik.core.bean.VoiceChangerRequestData
import com.telrovik.core.dao.RecordEntity
import com.telrovik.core.dao.buildTimestampedName
import com.telrovik.core.dao.insertEntity
import com.telrovik.core.permission.PermissionUtil
import com.telrovik.core.route.RouteUtils
import com.telrovik.core.storage.MStorage
import com.telrovik.core.storage.getResultFilePath
import com.telrovik.core.utils.ActivityNavigator
import app.feature.data.isTaskDone
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import permission.callback.MultiPermissionCallback

class VoiceChangerViewModel : RecordViewModel() {
    /**
     * Set by startRecord and read by start, save, createRecordEntity and saveRecord; save stops
     * with a toast while it is still null.
     */
    private var featureData: FeatureEntryData? = null
    private val isReady = MutableLiveData<Boolean>()
    private val anchormenList = MutableLiveData<List<Anchormen>>()
    /**
     * loadAnchormen posts the first list item here, so the unaltered-voice entry starts out
     * selected.
     */
    private var selectedAnchormenLiveData =
        MutableLiveData<Anchormen>()

    companion object {
        // Marker id for the unaltered-voice entry; save compares the selected id with it to skip
        // the upload and conversion.
        const val originVoiceId = "ORIGIN_VOICE_ID"
        private const val originVoiceName = "原声"
    }

    override val maxDuration: Int get() {
        // The value is in milliseconds: 60 * 1000 = 60000.
        return 60 * 1000 // 60s
    }

    override fun finishRecording() {
        // pause only queues stopRecording on the IO dispatcher, and the next line also stops the
        // recorder directly on the calling thread.
        pause()
        stopRecording()
    }

    fun startRecord(
        activity: FragmentActivity,
        featureData: FeatureEntryData?,
    ) {
        // A second start while recording shows the over-limit toast and returns before featureData
        // is replaced.
        if (isRecording()) {
            ToastCompat.showShortToast(R.string.tip_record_over_limit)
            return
        }
        // Stored before the permission request so that start and a later save see the same feature
        // data.
        this.featureData = featureData
        PermissionUtil.requestAudioPermission(
            activity,
            object : MultiPermissionCallback() {
                override fun onResult(
                    granted: MutableList<String?>?,
                    denied: MutableList<String?>?,
                ) {
                }

                override fun onDenied(denied: MutableList<String?>?) {
                    RouteUtils.open(
                        activity,
                        featureData,
                        object : ICallback<Boolean> {
                            override fun onResult(result: Boolean?) {
                                start()
                            }
                        },
                    )
                }
            },
        )
    }

    private fun start() {
        showLoading()
        viewModelScope.launch(Dispatchers.IO) {
            // The title is built from featureNameAlt, and a null featureData passes null.
            val timeStr = buildTimestampedName(featureData?.featureNameAlt)
            prepareRecord(timeStr)
            // prepareRecord(timeStr) must precede resumeRecording() so the output target exists
            // before capture begins; resumeRecording starts a prepared recorder (startRecording
            // only resumes a paused one).
            resumeRecording()
            // Set only after the recorder has resumed; postValue is used because this runs on the
            // IO thread.
            isReady.postValue(true)
            hideLoading()
        }
    }

    fun loadAnchormen() {
        RecordApi.fetchVoiceChangerConfig(
            object : RequestCallback<VoiceChangerConfig?> {
                override fun onSuccess(t: VoiceChangerConfig?) {
                    // buildAnchormenList always returns at least the unaltered entry, so
                    // getOrNull(0) picks it; for example, three server voices give a list of four
                    // with the unaltered voice selected.
                    val items = buildAnchormenList(t?.anchormen)
                    anchormenList.postValue(items)
                    selectedAnchormenLiveData.postValue(items.getOrNull(0))
                }

                override fun onCompleted() {
                    super.onCompleted()
                }

                override fun onFail(
                    errorCode: Int,
                    message: String?,
                ) {
                    super.onFail(errorCode, message)
                    ToastCompat.showShortToast(R.string.tip_no_anchormen)
                    // On failure the list still holds the unaltered entry, so the user can still
                    // save the raw recording.
                    val items = buildAnchormenList(null)
                    anchormenList.postValue(items)
                    selectedAnchormenLiveData.postValue(items.getOrNull(0))
                }
            },
        )
    }

    /**
     * 构建列表，每次返回原声
     */
    private fun buildAnchormenList(anchormen: List<Anchormen>?): List<Anchormen> {
        // The unaltered entry is always at index 0; a null or empty input yields a list with just
        // that one entry.
        val items = ArrayList<Anchormen>()
        // 增加一个原声
        items.add(
            Anchormen(
                id = originVoiceId,
                name = originVoiceName,
            ),
        )
        if (anchormen.isNullOrEmpty()) {
            return items
        }
        items.addAll(anchormen)
        return items
    }

    fun getAnchormenList(): LiveData<List<Anchormen>> {
        return anchormenList
    }

    fun getSelectedAnchormen(): LiveData<Anchormen> {
        return selectedAnchormenLiveData
    }

    fun getSelectedValue(): Anchormen? {
        // Reads the value synchronously, so a selection posted with postValue but not yet
        // dispatched to the main thread is not seen yet.
        return selectedAnchormenLiveData.value
    }

    fun getReady(): LiveData<Boolean> {
        return isReady
    }

    /**
     * 暂停，停止录制
     */
    fun pause() {
        // Returns at once; the recorder stops later on the IO dispatcher.
        viewModelScope.launch(Dispatchers.IO) {
            stopRecording()
        }
    }

    /**
     * 继续
     * 需要重新申请权限，成功后重新开始录制
     */
    fun requestResume(activity: FragmentActivity) {
        // Same guard as startRecord: no resume while a recording is already running.
        if (isRecording()) {
            ToastCompat.showShortToast(R.string.tip_record_over_limit)
            return
        }
        PermissionUtil.requestAudioPermission(
            activity,
            object : MultiPermissionCallback() {
                override fun onResult(
                    granted: MutableList<String?>?,
                    denied: MutableList<String?>?,
                ) {
                }

                override fun onDenied(denied: MutableList<String?>?) {
                    resume()
                }
            },
        )
    }

    private fun resume() {
        showLoading()
        // Unlike start, this does not call prepareRecord, so recording continues into the output
        // set up by the first start.
        viewModelScope.launch(Dispatchers.IO) {
            resumeRecording() // 重启录制
            isReady.postValue(true)
            hideLoading()
        }
    }

    fun save(activity: Activity) {
        // The recording is stopped before any check, so it stays stopped even when save returns
        // early below.
        pause()
        haltRecording()
        if (featureData == null) {
            ToastCompat.showShortToast(R.string.tip_data_exception)
            return
        }
        val anchormenSelected = selectedAnchormenLiveData.value
        val selectedId = anchormenSelected?.id
        // Catches both a missing selection and an entry with an empty id; the unaltered entry has
        // a non-empty id and passes.
        if (selectedId.isNullOrEmpty()) {
            ToastCompat.showShortToast(R.string.tip_no_selected_timbre)
            return
        }
        showLoading()
        viewModelScope.launch(Dispatchers.IO) {
            // The !! depends on the null check above; nothing in this class sets featureData back
            // to null.
            val timeStr = buildTimestampedName(featureData!!.featureNameAlt)
            // The original voice needs no server round trip: the raw recording path from
            // statusMessage is saved directly and the screen finishes.
            if (originVoiceId == selectedId) {
                val entity = createRecordEntity(featureData!!, timeStr, statusMessage, null)
                saveRecord(entity, activity)
                return@launch
            }
            // The current recording at filePath is uploaded together with the feature type and
            // statistics type.
            val requestData =
                UploadFileRequestData(
                    featureData!!.typeAlt,
                    featureData!!.statisticsTypeAlt,
                    filePath,
                    null,
                    File(filePath),
                    null,
                    "audio/x-pn-wav",
                )
            RecordApi.uploadFileWithCallback(
                requestData,
                object : ICallback<String?> {
                    override fun onResult(url: String?) {
                        // An empty or null URL ends the save with a retry toast, and no conversion
                        // is requested.
                        if (url.isNullOrEmpty()) {
                            hideLoading()
                            ToastCompat.showShortToast(R.string.tip_task_failed_then_retry)
                            return
                        }
                        RecordApi.changeVoice(
                            VoiceChangerRequestData(url, selectedId),
                            object : RequestCallback<TaskResult?> {
                                override fun onSuccess(result: TaskResult?) {
                                    if (result.isTaskDone()) {
                                        hideLoading()
                                        ToastCompat.showShortToast(R.string.tip_task_failed_then_retry)
                                        return
                                    }
                                    val taskResult = result!!
                                    // The local download target takes its file name from the
                                    // result URL returned by the server.
                                    val pcmFilePath =
                                        getResultFilePath(FileUtils.getFileName(taskResult.result))
                                    // When sync is true the converted file is ready, so it is
                                    // downloaded and saved with its local path; otherwise a record
                                    // holding only the task id is stored and the in-progress
                                    // dialog is shown.
                                    if (taskResult.sync == true) {
                                        MStorage.download(
                                            taskResult.result!!,
                                            pcmFilePath,
                                            object : MStorage.IStorageCallback<String> {
                                                override fun onSuccess(path: String) {
                                                    val entity =
                                                        createRecordEntity(
                                                            featureData!!,
                                                            timeStr,
                                                            pcmFilePath,
                                                            null,
                                                        )
                                                    hideLoading()
                                                    saveRecord(entity, activity)
                                                }

                                                override fun onFailed() {
                                                    hideLoading()
                                                    ToastCompat.showShortToast(R.string.tip_task_failed_then_retry)
                                                }
                                            },
                                        )
                                    } else {
                                        // The return value is unused because createRecordEntity
                                        // has already inserted the row.
                                        createRecordEntity(
                                            featureData!!,
                                            timeStr,
                                            null,
                                            taskResult.taskId,
                                        )
                                        hideLoading()
                                        showTaskInDoingDialog(activity)
                                    }
                                }

                                override fun onCompleted() {
                                    super.onCompleted()
                                }

                                override fun onFail(
                                    errorCode: Int,
                                    message: String?,
                                ) {
                                    hideLoading()
                                    ToastCompat.showShortToast(R.string.tip_task_failed_then_retry)
                                }
                            },
                        )
                    }
                },
            )
        }
    }

    private fun saveRecord(
        entity: RecordEntity,
        activity: Activity,
    ) {
        // Opens the result screen for the entity with the feature's tab type, then finishes the
        // activity that called save.
        ActivityNavigator.openResult(
            entity,
            this.featureData?.tabTypeAlt,
        )
        finishSafely(activity)
    }

    fun createRecordEntity(
        features: FeatureEntryData,
        title: String?,
        localUrl: String?,
        taskId: String?,
    ): RecordEntity {
        // srcPath is always the current recording's filePath, and resPath is the converted or raw
        // local path passed in.
        val entity =
            RecordEntity(
                title = title,
                type = features.typeAlt,
                funcName = features.featureNameAlt,
                groupType = features.groupTypeAlt,
                groupName = features.groupNameAlt,
                statisticsType = features.statisticsTypeAlt,
                srcPath = filePath,
                resPath = localUrl,
                progress =
                    if (taskId.isNullOrEmpty()) {
                        3
                    } else {
                        2
                    },
                taskId = taskId,
            ).apply { insertEntity(this) }
        return entity
    }

    fun setSelectedAnchormen(anchormen: Anchormen?) {
        // postValue makes this safe to call from any thread; getSelectedValue may still return the
        // old choice until the main thread applies it.
        selectedAnchormenLiveData.postValue(anchormen)
    }
}
