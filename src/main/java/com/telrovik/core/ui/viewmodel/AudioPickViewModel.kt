/*
 * Backs an audio picker screen. It scans two app folders for audio, plus files found by FilePicker
 * when storage permission is denied, keeps the full lists, and publishes search-filtered, sorted
 * copies through two LiveData streams. setFeatureEntryData must be called first, because its
 * typeAlt decides which extensions are scanned and which operation runs once a file is chosen. A
 * selection passes through RouteUtils.open, and dispatchAudioAction then runs one of three kinds
 * of work: a server upload chain (speech to text, separation), a local FFmpegRunner job on an IO
 * coroutine (format, reverse, compress), or opening another page. Finished jobs save a
 * RecordEntity and open a result screen, unless the shared cancelled flag set by the loading
 * dialog tells late callbacks to skip that.
 */
package com.telrovik.core.ui.viewmodel

import android.app.Activity
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.lib.base.callback.ICallback
import com.lib.base.compat.ToastCompat
import com.lib.base.util.FileTypes
import com.lib.base.util.FileUtils
import com.lib.base.util.JsonUtils2
import com.lib.base.util.ktx.addAllIfNotEmpty
import com.lib.base.util.ktx.findFirstLessThan
import com.lib.base.util.ktx.listFilesWithExtensions
import com.lib.http.RequestCallback
import com.telrovik.R
import com.telrovik.constants.RecordProgress
import com.telrovik.constants.bitrates
import com.telrovik.constants.sampleRates
import com.telrovik.constants.FeatureTypeChecks
import com.telrovik.constants.HALF_HOUR_MS
import com.telrovik.core.api.RecordApi
import com.telrovik.core.bean.AudioSeparatorRequestData
import com.telrovik.core.bean.AudioToTextData
import com.telrovik.core.bean.FeatureEntryData
import com.telrovik.core.bean.TaskResult
import com.telrovik.core.bean.UploadFileData
import com.telrovik.core.bean.UploadFileRequestData
import com.telrovik.core.dao.RecordEntity
import com.telrovik.core.dao.buildTimestampedName
import com.telrovik.core.dao.insertEntity
import com.telrovik.core.func.AudioInfo
import com.telrovik.core.func.FilePickData
import com.telrovik.core.func.FilePicker
import com.telrovik.core.func.MediaProber
import com.telrovik.core.func.toFilePickDataList
import com.telrovik.core.permission.PermissionUtil
import com.telrovik.core.route.RouteUtils
import com.telrovik.core.storage.MStorage
import com.telrovik.core.storage.getRecordsDir
import com.telrovik.core.storage.getResultFilePath
import com.telrovik.core.storage.getResultsDir
import com.telrovik.core.storage.getTextFilePath
import com.telrovik.core.ui.dialog.AudioFormatDialog
import com.telrovik.core.ui.dialog.BottomLoadingDialog
import com.telrovik.core.utils.ActivityNavigator
import com.telrovik.os.AppRuntime
import media.ffmpeg.FFmpegRunner
import app.feature.data.isTaskDone
import permission.callback.MultiPermissionCallback
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class AudioPickViewModel : FileOrderViewModel() {

    /**
     * Full, unfiltered scan results for each tab. Every search filters from these, so they must
     * never be replaced by filtered lists. Each stays null until its load has run.
     */
    private var internalFiles: MutableList<FilePickData>? = null
    private var externalFiles: MutableList<FilePickData>? = null
    /**
     * Last keyword from setSearchText. Each reload applies it again, so a fresh scan shows the
     * same filter the user typed.
     */
    private var searchText: String? = null

    /**
     * Hold the filtered, sorted lists the UI shows. Only postValue writes them, so updates may
     * come from IO coroutines as well as the main thread.
     */
    private val internalFilesData = MutableLiveData<List<FilePickData>?>()
    private val externalFilesData = MutableLiveData<List<FilePickData>?>()

    val internalFilesLive: LiveData<List<FilePickData>?> get() = internalFilesData
    val externalFilesLive: LiveData<List<FilePickData>?> get() = externalFilesData

    val tabItems: Array<Pair<String, Boolean>> = arrayOf(Pair("", false), Pair("", true))

    /** 当前功能入口数据 */
    private var featureEntryData: FeatureEntryData? = null

    /** 用户取消处理的标记 */
    private var cancelled = false

    /**
     * Must run before loading or selecting, because getAudioExtensions and onAudioSelected both
     * read this entry. With a null entry, a selection stops at the data-exception toast.
     */
    fun setFeatureEntryData(data: FeatureEntryData?) {
        featureEntryData = data
    }

    /**
     * Stores the keyword and refilters both tabs at once, so typing "rec" updates the internal and
     * external lists together.
     */
    fun setSearchText(text: String?) {
        searchText = text
        applySearch()
    }

    /**
     * Scans on the IO dispatcher because it lists directories. It stores the full list before
     * posting the filtered, sorted copy, so later searches start from everything.
     */
    fun loadInternalFiles() {
        viewModelScope.launch(Dispatchers.IO) {
            internalFiles = scanAudioFiles()
            internalFilesData.postValue(sortFiles(filterFiles(searchText, internalFiles)))
        }
    }

    /**
     * Which sources are scanned depends on the outcome of the storage permission request.
     */
    fun loadExternalFiles(activity: FragmentActivity) {
        PermissionUtil.requestStoragePermission(activity, object : MultiPermissionCallback() {
            // Granted: scans only the app folders and posts the list as is, without applying
            // searchText or sortFiles, on whatever thread delivers this callback.
            override fun onResult(allGranted: MutableList<String>?, grantedList: MutableList<String>?) {
                externalFiles = scanAudioFiles()
                externalFilesData.postValue(externalFiles)
            }

            // Denied: on IO, merges the files FilePicker finds for the current extensions with the
            // app-folder scan. It then filters and sorts the same way loadInternalFiles does.
            override fun onDenied(permissionsList: MutableList<String>?) {
                viewModelScope.launch(Dispatchers.IO) {
                    externalFiles = FilePicker.findFiles(getAudioExtensions()).toMutableList()
                    externalFiles.addAllIfNotEmpty(scanAudioFiles())
                    externalFilesData.postValue(sortFiles(filterFiles(searchText, externalFiles)))
                }
            }
        })
    }

    /**
     * Adds the results folder first and the records folder second to one new list. A null or empty
     * listing from either folder adds nothing, so missing folders give an empty list rather than
     * an error.
     */
    private fun scanAudioFiles(): MutableList<FilePickData> {
        val list = mutableListOf<FilePickData>()
        val extensions = getAudioExtensions()
        File(getResultsDir()).listFilesWithExtensions(extensions)?.let {
            if (it.isNotEmpty()) list.addAll(it.toFilePickDataList())
        }
        File(getRecordsDir()).listFilesWithExtensions(extensions)?.let {
            if (it.isNotEmpty()) list.addAll(it.toFilePickDataList())
        }
        return list
    }

    /**
     * 根据 typeAlt 返回可选的音频扩展名
     */
    private fun getAudioExtensions(): Array<String> {
        // The three full-format kinds get the whole extension array. Every other kind, including a
        // null entry, gets a HashSet copy with one entry removed, and its order follows the set,
        // not the array.
        return if (!FeatureTypeChecks.isFullFormatType(featureEntryData?.typeAlt)
            && !FeatureTypeChecks.isFullFormatEditType(featureEntryData?.typeAlt)
            && !FeatureTypeChecks.isFullFormatConvertType(featureEntryData?.typeAlt)
        ) {
            FileTypes.AUDIO_EXTENSIONS.toHashSet().apply { remove("") }.toTypedArray()
        } else {
            FileTypes.AUDIO_EXTENSIONS
        }
    }

    /**
     * filterFiles yields null when this tab has not been loaded, and that null is passed on to
     * sortFiles and posted.
     */
    fun searchExternalFiles(kw: String?) {
        externalFilesData.postValue(sortFiles(filterFiles(kw, externalFiles)))
    }

    fun searchInternalFiles(kw: String?) {
        internalFilesData.postValue(sortFiles(filterFiles(kw, internalFiles)))
    }

    /**
     * Called by setSearchText. It posts to both LiveData even when one list has not been loaded
     * yet.
     */
    fun applySearch() {
        searchInternalFiles(searchText)
        searchExternalFiles(searchText)
    }

    /**
     * Matches the keyword as a case-insensitive substring of fileName. For example, "REC" keeps
     * "my_record.mp3". A null or empty keyword returns originList itself rather than a copy, and a
     * null originList gives null.
     */
    private fun filterFiles(kw: String? = null, originList: MutableList<FilePickData>?): MutableList<FilePickData>? {
        return if (kw.isNullOrEmpty()) {
            originList
        } else {
            originList?.let { list ->
                list.filter {
                    // The "== true" turns a null fileName into false, so entries without a name
                    // drop out whenever a keyword is set.
                    it.fileName?.lowercase()?.contains(kw.lowercase()) == true
                }.toMutableList()
            }
        }
    }

    /**
     * Re-sorts what is currently shown rather than the full lists, so the active search stays
     * applied. value holds only the last dispatched post, so a post still pending is not seen
     * here.
     */
    override fun onOrderChanged(type: Int) {
        super.onOrderChanged(type)
        internalFilesData.postValue(sortFiles(internalFilesData.value, type))
        externalFilesData.postValue(sortFiles(externalFilesData.value, type))
    }

    /**
     * The three separator names share one branch, and any other or null typeAlt falls to else.
     */
    fun getTypeLabel(typeAlt: String?): String {
        return when (typeAlt) {
            "AUDIO_TO_TEXT" -> ""
            "AUDIO_CUT" -> ""
            "AUDIO_COMPRESS" -> ""
            "AUDIO_FORMAT" -> ""
            "AUDIO_SPEED" -> ""
            "AUDIO_INVERT" -> ""
            "AUDIO_FADE" -> ""
            "AUDIO_SEPARATOR_HUMAN",
            "AUDIO_SEPARATOR_MUSIC",
            "AUDIO_SEPARATOR" -> ""
            else -> ""
        }
    }

    /**
     * 选中音频后经路由回调，按 typeAlt 分发功能
     */
    fun onAudioSelected(activity: Activity, audio: FilePickData) {
        // Stops with a toast before routing when the entry is null, its typeAlt is null or empty,
        // or the file has no path.
        val entry = featureEntryData
        if (entry?.typeAlt.isNullOrEmpty() || audio.filePath.isNullOrEmpty()) {
            ToastCompat.showShortToast(R.string.tip_data_exception)
            return
        }
        // The callback runs dispatchAudioAction whatever Boolean it receives. It reads the field
        // again, so the entry current at callback time is the one used.
        RouteUtils.open(activity, featureEntryData, object : ICallback<Boolean?> {
            override fun onResult(t: Boolean?) {
                dispatchAudioAction(activity, featureEntryData!!, audio)
            }
        })
    }

    /**
     * 按 typeAlt 分发到对应功能
     */
    private fun dispatchAudioAction(activity: Activity, entry: FeatureEntryData, audio: FilePickData) {
        // The flag is shared by every flow, so it is reset here. Otherwise a cancel from an
        // earlier job would silently suppress this one.
        cancelled = false
        val audioPath = audio.filePath ?: return
        // The when has no else branch, so an unlisted typeAlt does nothing after the reset. The
        // cut and speed kinds only open their pages, passing the path under "audioPath".
        when (entry.typeAlt) {
            "AUDIO_TO_TEXT" -> audioToText(activity, entry, audioPath)
            "AUDIO_CUT" -> {
                RouteUtils.openPageWithParams("/ar/activity/audiocut", entry, mapOf("audioPath" to audioPath))
            }
            "AUDIO_FORMAT" -> showFormatDialog(activity, entry, audioPath)
            "AUDIO_INVERT" -> doInvert(activity, entry, audioPath)
            "AUDIO_SPEED" -> {
                RouteUtils.openPageWithParams("/ar/activity/speedpitch", entry, mapOf("audioPath" to audioPath))
            }
            "AUDIO_SEPARATOR_HUMAN",
            "AUDIO_SEPARATOR_MUSIC",
            "AUDIO_SEPARATOR" -> separateAudio(activity, entry, audioPath)
            "AUDIO_FADE" -> fadeAudio(entry, audioPath)
            "AUDIO_COMPRESS" -> doCompress(activity, entry, audioPath)
        }
    }

    /**
     * Chain: dialog, size check, duration check, upload, transcription request, JSON saved to a
     * text file, record inserted, text result opened. Each step runs inside the previous step's
     * callback.
     */
    private fun audioToText(activity: Activity, entry: FeatureEntryData, audioPath: String) {
        // This dialog's click only shows a toast and never sets cancelled, so this flow can stop
        // early only if cancelled is already set.
        val dialog = BottomLoadingDialog.show(activity, FileUtils.getFileName(audioPath),
            AppRuntime.context.getString(R.string.tip_doing_transfer),
            object : BottomLoadingDialog.OnClickListener {
                override fun onClicked() {
                    ToastCompat.showLongToast(R.string.tip_cancel_when_processing)
                }
            }, false)

        // 90 * 1024 * 1024 = 94,371,840 bytes. A file of exactly that size passes, and one byte
        // more is rejected. The L suffix makes the comparison use Long, matching getLength.
        if (FileUtils.getLength(audioPath) > 90 * 1024 * 1024L) {
            dialog.dismiss()
            ToastCompat.showLongToast(R.string.tip_duration_too_large_to_audio_to_text)
            return
        }
        // readAudioInfo fills the AudioInfo passed in, and its duration is then compared with
        // HALF_HOUR_MS.
        val audioInfo = AudioInfo()
        MediaProber.readAudioInfo(audioPath, audioInfo)
        if (audioInfo.duration > HALF_HOUR_MS) {
            dialog.dismiss()
            ToastCompat.showLongToast(R.string.tip_duration_too_large_to_audio_to_text)
            return
        }

        // The typeAlt and statisticsTypeAlt of the entry are sent with the file, together with a
        // fallback MIME type.
        val uploadFileRequestData = UploadFileRequestData(
            entry.typeAlt, entry.statisticsTypeAlt, audioPath,
            file = File(audioPath), defMimeType = "audio/x-pn-wav"
        )
        RecordApi.uploadFileWithCallback(uploadFileRequestData, object : ICallback<String?> {
            override fun onResult(fileId: String?) {
                // Every async step checks cancelled first and closes the dialog, so a response
                // arriving after a cancel neither saves nor navigates.
                if (cancelled) { dialog.dismiss(); return }
                // A null or empty id is treated as a failed upload, and the user is asked to
                // retry.
                if (fileId.isNullOrEmpty()) {
                    dialog.dismiss()
                    ToastCompat.showShortToast(R.string.tip_task_failed_then_retry)
                    return
                }
                val request = UploadFileData(fileId)
                RecordApi.audioToText(request, object : RequestCallback<AudioToTextData?> {
                    override fun onSuccess(data: AudioToTextData?) {
                        if (cancelled) { dialog.dismiss(); return }
                        // The text file gets a timestamped name built from featureNameAlt. The
                        // whole response is serialised to JSON inside it, and the record then uses
                        // that file as resPath.
                        val resultName = buildTimestampedName(entry.featureNameAlt)
                        val resultPath = getTextFilePath(resultName)
                        FileUtils.writeText(resultPath, JsonUtils2.toJson(data))
                        val recordEntity = RecordEntity(
                            title = resultName,
                            type = entry.typeAlt,
                            funcName = entry.featureNameAlt,
                            groupType = entry.groupTypeAlt,
                            groupName = entry.groupNameAlt,
                            statisticsType = entry.statisticsTypeAlt,
                            srcPath = audioPath,
                            resPath = resultPath,
                            progress = RecordProgress.P_FINISHED
                        )
                        // The record is saved before navigation, so the result screen receives an
                        // entity that already exists in storage.
                        insertEntity(recordEntity)
                        dialog.dismiss()
                        if (!cancelled) {
                            ActivityNavigator.openTextRecordResult(recordEntity, entry.tabTypeAlt)
                        }
                    }

                    override fun onFail(errorCode: Int, message: String?) {
                        dialog.dismiss()
                        if (!cancelled) {
                            ToastCompat.showShortToast(R.string.tip_transfer_failed)
                        }
                    }
                })
            }
        })
    }

    /**
     * A zero or negative length is reported as too short before any probing.
     */
    private fun fadeAudio(entry: FeatureEntryData, audioPath: String) {
        if (FileUtils.getLength(audioPath) <= 0L) {
            ToastCompat.showLongToast(R.string.tip_duration_too_short_to_fade)
            return
        }
        val audioInfo = AudioInfo()
        MediaProber.readAudioInfo(audioPath, audioInfo)
        // The range is inclusive, so 1500 is rejected and 1501 passes. A negative duration falls
        // outside the range and goes on to the fade page.
        if (audioInfo.duration in 0..1500) {
            ToastCompat.showLongToast(R.string.tip_duration_too_short_to_fade)
            return
        }
        RouteUtils.openPageWithParams("/ar/activity/audiofade", entry, mapOf("audioPath" to audioPath))
    }

    /**
     * The format picked in the dialog is appended directly to the timestamped result name in
     * doFormatConvert.
     */
    private fun showFormatDialog(activity: Activity, entry: FeatureEntryData, audioPath: String) {
        AudioFormatDialog.show(activity, audioPath, object : AudioFormatDialog.OnClickListener {
            override fun onClicked(newFormat: String) {
                doFormatConvert(activity, entry, audioPath, newFormat)
            }
        })
    }

    private fun doFormatConvert(activity: Activity, entry: FeatureEntryData, audioPath: String, newFormat: String) {
        // The cancel click sets cancelled before calling FFmpegRunner.exit. When
        // convertAudioFormat returns, the coroutine sees the flag and stops before saving.
        val dialog = BottomLoadingDialog.show(activity, FileUtils.getFileName(audioPath),
            AppRuntime.context.getString(R.string.tip_doing_transfer),
            object : BottomLoadingDialog.OnClickListener {
                override fun onClicked() {
                    cancelled = true
                    FFmpegRunner.exit()
                }
            })
        // Conversion and insert run on IO. Dialog and navigation work is relaunched on Main,
        // because views must be touched on the main thread.
        viewModelScope.launch(Dispatchers.IO) {
            val resultName = buildTimestampedName(entry.featureNameAlt)
            val resultPath = getResultFilePath(resultName + newFormat)
            val res = FFmpegRunner.convertAudioFormat(audioPath, resultPath)
            android.util.Log.d("AudioPickViewModel", "doFormatConvert: res=$res")
            // After a cancel, returns without saving a record and without touching the dialog
            // here.
            if (cancelled) return@launch
            // Only a return code of 0 counts as success. Any other code closes the dialog and
            // shows the failure toast.
            if (res == 0) {
                val recordEntity = RecordEntity(
                    title = resultName,
                    type = entry.typeAlt,
                    funcName = entry.featureNameAlt,
                    groupType = entry.groupTypeAlt,
                    groupName = entry.groupNameAlt,
                    statisticsType = entry.statisticsTypeAlt,
                    srcPath = audioPath,
                    resPath = resultPath,
                    progress = RecordProgress.P_FINISHED
                )
                insertEntity(recordEntity)
                viewModelScope.launch(Dispatchers.Main) {
                    dialog.dismiss()
                    if (!cancelled) {
                        ActivityNavigator.openResult(recordEntity, entry.tabTypeAlt)
                    }
                }
            } else {
                viewModelScope.launch(Dispatchers.Main) {
                    dialog.dismiss()
                    if (!cancelled) {
                        ToastCompat.showShortToast(R.string.tip_transfer_failed)
                    }
                }
            }
        }
    }

    /**
     * Same IO-then-Main pattern and cancel handling as doFormatConvert, with reverseAudio as the
     * job and the generic task-failed toast on error.
     */
    private fun doInvert(activity: Activity, entry: FeatureEntryData, audioPath: String) {
        val dialog = BottomLoadingDialog.show(activity, FileUtils.getFileName(audioPath),
            AppRuntime.context.getString(R.string.tip_doing_process),
            object : BottomLoadingDialog.OnClickListener {
                override fun onClicked() {
                    cancelled = true
                    FFmpegRunner.exit()
                }
            })
        viewModelScope.launch(Dispatchers.IO) {
            val resultName = buildTimestampedName(entry.featureNameAlt)
            // Reuses the source file's extension, as returned by getFileExtension, so the reversed
            // file keeps the input's format.
            val ext = FileUtils.getFileExtension(audioPath)
            val resultPath = getResultFilePath(resultName + ext)
            val res = FFmpegRunner.reverseAudio(audioPath, resultPath)
            android.util.Log.d("AudioPickViewModel", "doInvert: res=$res")
            if (cancelled) return@launch
            if (res == 0) {
                val recordEntity = RecordEntity(
                    title = resultName,
                    type = entry.typeAlt,
                    funcName = entry.featureNameAlt,
                    groupType = entry.groupTypeAlt,
                    groupName = entry.groupNameAlt,
                    statisticsType = entry.statisticsTypeAlt,
                    srcPath = audioPath,
                    resPath = resultPath,
                    progress = RecordProgress.P_FINISHED
                )
                insertEntity(recordEntity)
                viewModelScope.launch(Dispatchers.Main) {
                    dialog.dismiss()
                    if (!cancelled) {
                        ActivityNavigator.openResult(recordEntity, entry.tabTypeAlt)
                    }
                }
            } else {
                viewModelScope.launch(Dispatchers.Main) {
                    dialog.dismiss()
                    if (!cancelled) {
                        ToastCompat.showShortToast(R.string.tip_task_failed)
                    }
                }
            }
        }
    }

    /**
     * Same upload chain as audioToText with the same size limit but a stricter duration limit.
     * This dialog's click also only shows a toast.
     */
    private fun separateAudio(activity: Activity, entry: FeatureEntryData, audioPath: String) {
        val dialog = BottomLoadingDialog.show(activity, FileUtils.getFileName(audioPath),
            AppRuntime.context.getString(R.string.tip_doing_separate),
            object : BottomLoadingDialog.OnClickListener {
                override fun onClicked() {
                    ToastCompat.showLongToast(R.string.tip_cancel_when_processing)
                }
            }, false)

        if (FileUtils.getLength(audioPath) > 90 * 1024 * 1024L) {
            dialog.dismiss()
            ToastCompat.showLongToast(R.string.tip_duration_too_large_to_separator)
            return
        }
        val audioInfo = AudioInfo()
        MediaProber.readAudioInfo(audioPath, audioInfo)
        // 10 * 60 * 1000 = 600,000, in the unit that audioToText compares with HALF_HOUR_MS. A
        // file of exactly 600,000 passes.
        if (audioInfo.duration > 10 * 60 * 1000) {
            dialog.dismiss()
            ToastCompat.showLongToast(R.string.tip_duration_too_large_to_separator)
            return
        }

        val uploadFileRequestData = UploadFileRequestData(
            entry.typeAlt, entry.statisticsTypeAlt, audioPath,
            file = File(audioPath), defMimeType = "audio/x-pn-wav"
        )
        RecordApi.uploadFileWithCallback(uploadFileRequestData, object : ICallback<String?> {
            override fun onResult(fileId: String?) {
                if (cancelled) { dialog.dismiss(); return }
                if (fileId.isNullOrEmpty()) {
                    dialog.dismiss()
                    ToastCompat.showShortToast(R.string.tip_task_failed_then_retry)
                    return
                }
                // typeAlt goes into the request, so the three separator kinds differ only in what
                // the server receives.
                val request = AudioSeparatorRequestData(fileId, entry.typeAlt)
                RecordApi.separateAudio(request, object : RequestCallback<TaskResult?> {
                    override fun onSuccess(data: TaskResult?) {
                        if (cancelled) { dialog.dismiss(); return }
                        // When isTaskDone reports true, the flow ends with the retry toast.
                        // Otherwise data is assumed non-null, and its result is used below.
                        if (data.isTaskDone()) {
                            dialog.dismiss()
                            ToastCompat.showShortToast(R.string.tip_task_failed_then_retry)
                            return
                        }
                        val resultName = buildTimestampedName(entry.featureNameAlt)
                        // The local file name comes from the server's result path, while the
                        // record title uses resultName.
                        val fileName = FileUtils.getFileName(data!!.result)
                        val resultPath = getResultFilePath(fileName)

                        // sync true: the result is downloaded to resultPath, then saved as a
                        // finished record. Otherwise a waiting record is stored and the user sees
                        // the in-progress dialog.
                        if (data.sync == true) {
                            // The inner onSuccess parameter shadows the outer data, and its String
                            // value is not used.
                            MStorage.download(data.result!!, resultPath, object : MStorage.IStorageCallback<String> {
                                override fun onSuccess(data: String) {
                                    if (cancelled) { dialog.dismiss(); return }
                                    val recordEntity = RecordEntity(
                                        title = resultName,
                                        type = entry.typeAlt,
                                        funcName = entry.featureNameAlt,
                                        groupType = entry.groupTypeAlt,
                                        groupName = entry.groupNameAlt,
                                        statisticsType = entry.statisticsTypeAlt,
                                        srcPath = audioPath,
                                        resPath = resultPath,
                                        progress = RecordProgress.P_FINISHED
                                    )
                                    insertEntity(recordEntity)
                                    dialog.dismiss()
                                    if (!cancelled) {
                                        ActivityNavigator.openResult(recordEntity, entry.tabTypeAlt)
                                    }
                                }

                                override fun onFailed() {
                                    dialog.dismiss()
                                    if (!cancelled) {
                                        ToastCompat.showShortToast(R.string.tip_task_failed_then_retry)
                                    }
                                }
                            })
                        } else {
                            // The waiting record stores taskId instead of resPath, with progress
                            // P_WAIT_QUERY.
                            val recordEntity = RecordEntity(
                                title = resultName,
                                progress = RecordProgress.P_WAIT_QUERY,
                                type = entry.typeAlt,
                                funcName = entry.featureNameAlt,
                                groupType = entry.groupTypeAlt,
                                groupName = entry.groupNameAlt,
                                statisticsType = entry.statisticsTypeAlt,
                                srcPath = audioPath,
                                taskId = data.taskId
                            )
                            insertEntity(recordEntity)
                            dialog.dismiss()
                            if (!cancelled) {
                                showTaskInDoingDialog(activity)
                            }
                        }
                    }

                    override fun onFail(errorCode: Int, message: String?) {
                        dialog.dismiss()
                        if (!cancelled) {
                            ToastCompat.showShortToast(R.string.tip_transfer_failed)
                        }
                    }
                })
            }
        })
    }

    /**
     * Same IO-then-Main pattern as doFormatConvert, plus a size check first. 15,000 bytes or less
     * is rejected, and 15,001 goes ahead.
     */
    private fun doCompress(activity: Activity, entry: FeatureEntryData, audioPath: String) {
        val dialog = BottomLoadingDialog.show(activity, FileUtils.getFileName(audioPath),
            AppRuntime.context.getString(R.string.tip_doing_compress),
            object : BottomLoadingDialog.OnClickListener {
                override fun onClicked() {
                    cancelled = true
                    FFmpegRunner.exit()
                }
            })
        viewModelScope.launch(Dispatchers.IO) {
            // The check runs inside the IO coroutine, so reading the length does not block the
            // caller. The toast is posted through Main.
            if (FileUtils.getLength(audioPath) <= 15000) {
                viewModelScope.launch(Dispatchers.Main) {
                    dialog.dismiss()
                    if (!cancelled) {
                        ToastCompat.showLongToast(R.string.tip_file_too_small_to_compress)
                    }
                }
                return@launch
            }
            val resultName = buildTimestampedName(entry.featureNameAlt)
            val resultPath = getResultFilePath(resultName + "")
            // Returns the FFmpeg code, and 0 means success, as in the other local jobs.
            val res = compressAudioFile(audioPath, resultPath)
            android.util.Log.d("AudioPickViewModel", "doCompress: ret=$res")
            if (cancelled) return@launch
            if (res == 0) {
                val recordEntity = RecordEntity(
                    title = resultName,
                    type = entry.typeAlt,
                    funcName = entry.featureNameAlt,
                    groupType = entry.groupTypeAlt,
                    groupName = entry.groupNameAlt,
                    statisticsType = entry.statisticsTypeAlt,
                    srcPath = audioPath,
                    resPath = resultPath,
                    progress = RecordProgress.P_FINISHED
                )
                insertEntity(recordEntity)
                viewModelScope.launch(Dispatchers.Main) {
                    dialog.dismiss()
                    if (!cancelled) {
                        ActivityNavigator.openResult(recordEntity, entry.tabTypeAlt)
                    }
                }
            } else {
                viewModelScope.launch(Dispatchers.Main) {
                    dialog.dismiss()
                    if (!cancelled) {
                        ToastCompat.showShortToast(R.string.tip_task_failed)
                    }
                }
            }
        }
    }

    /** 不符合后缀时直接转换；否则按探测到的码率和采样率选取压缩参数 */
    private fun compressAudioFile(audioPath: String, resMp3Path: String): Int {
        // The lowercased path is used only for the extension test that decides between a plain
        // conversion and a tuned one.
        val ext = audioPath.lowercase()
        if (!ext.endsWith("")) {
            val res = FFmpegRunner.convertAudioFormat(audioPath, resMp3Path)
            android.util.Log.d("AudioPickViewModel", "compress 1: convert: ret=$res")
            return res
        }
        val audioInfo = AudioInfo()
        MediaProber.readAudioInfo(audioPath, audioInfo)
        // A non-positive probed bitrate passes through unchanged, so 0 stays 0. Otherwise a value
        // is picked from bitrates by findFirstLessThan, with the probed bitrate as both the bound
        // and the fallback.
        val targetBitrate = if (audioInfo.bitRate <= 0) audioInfo.bitRate else
            bitrates.findFirstLessThan(audioInfo.bitRate, audioInfo.bitRate)
        // Same rule for the sample rate against the sampleRates table.
        val targetSampleRate = if (audioInfo.sampleRate <= 0) audioInfo.sampleRate else
            sampleRates.findFirstLessThan(audioInfo.sampleRate, audioInfo.sampleRate)
        // Both targets go to convertAudio, and its return code goes back to doCompress unchanged.
        val ret = FFmpegRunner.convertAudio(audioPath, resMp3Path, targetBitrate, targetSampleRate)
        android.util.Log.d("AudioPickViewModel", "compress 2: ret=$ret")
        return ret
    }
}
