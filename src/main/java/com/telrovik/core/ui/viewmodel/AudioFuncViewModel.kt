/*
 * Runs audio edits for the editing screens on top of PlayerViewModel: a multi-step FFmpeg pipeline
 * (cut, volume and speed, fade), a SoundTouch speed and pitch change, and a plain fade. Each edit
 * checks its input on the caller's thread and calls showLoading(). It then does the file work on
 * Dispatchers.IO and goes back through viewModelScope, which runs on the main thread, for
 * hideLoading() and a toast or navigation. Every success builds a finished RecordEntity from the
 * feature data and stores it with insertEntity. It then opens the result screen with that record
 * and finishes the activity. Output is named by title in the result directory; intermediate files
 * go to the temp directory.
 */
package com.telrovik.core.ui.viewmodel

import android.app.Activity
import android.util.Log
import androidx.lifecycle.viewModelScope
import com.lib.base.compat.ToastCompat
import com.lib.base.util.FileUtils
import com.lib.base.util.ktx.finishSafely
import com.lib.base.util.ktx.getOrNull
import com.lib.soundtouch.SoundTouch
import com.telrovik.R
import com.telrovik.constants.RecordProgress
import com.telrovik.core.bean.FeatureEntryData
import com.telrovik.core.dao.RecordEntity
import com.telrovik.core.dao.buildTimestampedName
import com.telrovik.core.dao.insertEntity
import com.telrovik.core.storage.getResultFilePath
import com.telrovik.core.storage.getTempFilePath
import com.telrovik.core.utils.ActivityNavigator
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import media.ffmpeg.FFmpegRunner
import java.io.File

/**
 * doFade takes the clip length from the player state held by the base class, so it needs the
 * player to have reported a duration.
 */
class AudioFuncViewModel : PlayerViewModel() {

    /**
     * defaultSpeed is both an entry of speedOptions and the fallback for an unknown speedIndex,
     * and its 1f is what lets doCut skip the volume and speed step.
     */
    private val defaultSpeed = "1x" to 1f
    /**
     * doCut looks these up by speedIndex, so the screen's selected index must follow this order:
     * index 2 is 1x.
     */
    val speedOptions: List<Pair<String, Float>> = listOf(
        "0.5x" to 0.5f,
        "0.75x" to 0.75f,
        defaultSpeed,
        "1.25x" to 1.25f,
        "1.5x" to 1.5f,
        "2x" to 2f
    )

    /**
     * The clip's length in milliseconds, as the player reported it once prepared: the editing
     * screens take it as their span (the base's getPlayerPosition() is the playing position).
     */
    val playerPosition: Float
        /**
         * JvmName gives the JVM getter the name getClipLength, so it does not clash with the
         * base's getPlayerPosition(); with no duration yet it gives 0f.
         */
        @JvmName("getClipLength") get() = (getDuration().value ?: 0L).toFloat()

    /**
     * With no feature data, buildTimestampedName gets null.
     */
    fun defaultName(featureData: FeatureEntryData?): String = buildTimestampedName(featureData?.featureNameAlt)

    /**
     * Chains up to three FFmpeg steps, each reading the previous output through srcPath, then
     * copies the last file to the result. Times are in ms, volume is a percent where 100 means
     * unchanged, and fades are in seconds. cutMode 2 removes the selection; any other value keeps
     * only the selection.
     */
    fun doCut(
        activity: Activity,
        audioPath: String?,
        title: String,
        featureData: FeatureEntryData?,
        cutMode: Int,
        startTime: Long,
        endTime: Long,
        totalTime: Long,
        volume: Int,
        speedIndex: Int,
        fadeInS: Float,
        fadeOutS: Float
    ) {
        // Bad input only shows a toast: no loading and no work.
        if (audioPath.isNullOrEmpty() || featureData == null) {
            ToastCompat.showShortToast(R.string.tip_data_exception); return
        }
        showLoading()
        // On any failed step below, the step's output is deleted, along with the file it read if
        // that is not the source. Loading is then hidden on the main thread and the coroutine
        // returns.
        viewModelScope.launch(Dispatchers.IO) {
            // Every intermediate path is collected here for deletion after the final copy.
            val tempFiles = mutableListOf<String>()
            var srcPath = audioPath
            // The working file's length in milliseconds, followed through the cut and the speed
            // change, so that the fade-out ends where the result ends.
            var lengthMs = totalTime.toFloat()

            // 1. 裁剪
            if (startTime in 0L..endTime && (startTime != 0L || endTime != totalTime)) {
                // The cut step only runs when 0 ≤ startTime ≤ endTime and the range is not the
                // whole clip, so 0..totalTime skips it.
                if (cutMode == 2) {
                    // 删除选中区间，保留两端
                    val part1 = if (startTime > 0) {
                        // part1 holds 0..startTime and stays an empty string when the selection
                        // starts at 0. part2 holds endTime..totalTime in the same way and stays
                        // empty when the selection ends at totalTime.
                        val out1 = getTempFilePath("temp_cut_${System.currentTimeMillis()}${FileUtils.getFileExtension(srcPath)}")
                        val ret1 = FFmpegRunner.cutAudio(srcPath, out1, 0, startTime)
                        Log.d("AudioFuncViewModel", "audioCut 1: ret=$ret1")
                        if (ret1 != 0) {
                            if (srcPath != audioPath) FileUtils.deleteFilePath(srcPath)
                            FileUtils.deleteFilePath(out1)
                            viewModelScope.launch { hideLoading(); ToastCompat.showShortToast(R.string.tip_task_failed) }
                            return@launch
                        }
                        tempFiles.add(out1); out1
                    } else ""
                    val part2 = if (endTime < totalTime) {
                        val out2 = getTempFilePath("temp_cut_${System.currentTimeMillis()}${FileUtils.getFileExtension(srcPath)}")
                        val ret2 = FFmpegRunner.cutAudio(srcPath, out2, endTime, totalTime)
                        Log.d("AudioFuncViewModel", "audioCut 2: ret=$ret2")
                        if (ret2 != 0) {
                            if (srcPath != audioPath) FileUtils.deleteFilePath(srcPath)
                            FileUtils.deleteFilePath(out2)
                            viewModelScope.launch { hideLoading(); ToastCompat.showShortToast(R.string.tip_task_failed) }
                            return@launch
                        }
                        tempFiles.add(out2); out2
                    } else ""
                    // Both parts are concatenated only when both exist; otherwise the one
                    // non-empty part becomes the working file. Example: totalTime=60000 with
                    // 10000..20000 removed joins 0..10000 to 20000..60000.
                    srcPath = if (startTime > 0 && endTime < totalTime && part1.isNotEmpty() && part2.isNotEmpty()) {
                        val out = getTempFilePath("temp_concat_${System.currentTimeMillis()}${FileUtils.getFileExtension(srcPath)}")
                        val ret = FFmpegRunner.concatAudio(part1, part2, out)
                        Log.d("AudioFuncViewModel", "audioConcat: ret=$ret")
                        if (ret != 0) {
                            if (srcPath != audioPath) FileUtils.deleteFilePath(srcPath)
                            FileUtils.deleteFilePath(out)
                            viewModelScope.launch { hideLoading(); ToastCompat.showShortToast(R.string.tip_task_failed) }
                            return@launch
                        }
                        tempFiles.add(out); out
                    } else if (part1.isNotEmpty()) part1 else if (part2.isNotEmpty()) part2 else srcPath
                    // For that example, lengthMs = 60000 - (20000 - 10000) = 50000.
                    lengthMs = (totalTime - (endTime - startTime)).toFloat()
                } else {
                    // Keep mode leaves only startTime..endTime, so 10000..20000 gives lengthMs =
                    // 10000.
                    val out = getTempFilePath("temp_cut_${System.currentTimeMillis()}${FileUtils.getFileExtension(srcPath)}")
                    val ret = FFmpegRunner.cutAudio(srcPath, out, startTime, endTime)
                    Log.d("AudioFuncViewModel", "audioCut: ret=$ret")
                    if (ret != 0) {
                        if (srcPath != audioPath) FileUtils.deleteFilePath(srcPath)
                        FileUtils.deleteFilePath(out)
                        viewModelScope.launch { hideLoading(); ToastCompat.showShortToast(R.string.tip_task_failed) }
                        return@launch
                    }
                    tempFiles.add(out); srcPath = out
                    lengthMs = (endTime - startTime).toFloat()
                }
            }

            // 2. 音量+变速
            val speed = speedOptions.getOrNull(speedIndex) ?: defaultSpeed
            // When the lookup finds no entry at speedIndex, defaultSpeed is used.
            val speedValue = speed.second
            // Skipped only when volume is 100 and speed is 1f; volume goes in as a factor, so 80
            // becomes 0.8f.
            if (volume != 100 || speedValue != defaultSpeed.second) {
                val out = getTempFilePath("temp_volumespeed_${System.currentTimeMillis()}${FileUtils.getFileExtension(srcPath)}")
                val ret = FFmpegRunner.fadeOutAudio(srcPath, out, volume.toFloat() / 100, speedValue)
                Log.d("AudioFuncViewModel", "audioVolumeSpeed: ret=$ret")
                if (ret != 0) {
                    if (srcPath != audioPath) FileUtils.deleteFilePath(srcPath)
                    FileUtils.deleteFilePath(out)
                    viewModelScope.launch { hideLoading(); ToastCompat.showShortToast(R.string.tip_task_failed) }
                    return@launch
                }
                tempFiles.add(out); srcPath = out
                // A faster speed shortens the file: 50000 ms at 2x gives 25000 ms.
                lengthMs /= speedValue
            }

            // 3. 淡入淡出
            if (fadeInS > 0f || fadeOutS > 0f) {
                // Runs when either fade is positive, so a zero fade-in still goes through this
                // step with its value of 0.
                val out = getTempFilePath("temp_fade_${System.currentTimeMillis()}${FileUtils.getFileExtension(srcPath)}")
                // The fade-out start is the working length in seconds minus fadeOutS. For example,
                // lengthMs=30000 and fadeOutS=3f gives a start of 27f.
                val ret = FFmpegRunner.fadeInOutAudio(srcPath, out, fadeInS,lengthMs/1000 - fadeOutS, fadeOutS)
                Log.d("AudioFuncViewModel", "audioFade: ret=$ret")
                if (ret != 0) {
                    if (srcPath != audioPath) FileUtils.deleteFilePath(srcPath)
                    FileUtils.deleteFilePath(out)
                    viewModelScope.launch { hideLoading(); ToastCompat.showShortToast(R.string.tip_task_failed) }
                    return@launch
                }
                tempFiles.add(out); srcPath = out
            }

            // 4. 保存到 result 目录
            val resultPath = getResultFilePath("$title${FileUtils.getFileExtension(audioPath)}")
            // The result keeps the source's extension; the copy's boolean alone decides success.
            val res = FileUtils.copyFile(File(srcPath), File(resultPath))
            Log.w("AudioFuncViewModel", "copy: res = ${res}")
            // Intermediate files are deleted whether or not the copy worked; the untouched source
            // is never added to the list.
            if (srcPath != audioPath) tempFiles.add(srcPath)
            tempFiles.forEach { FileUtils.deleteFilePath(it) }

            if (res) {
                val record = RecordEntity(
                    funcName = featureData.featureNameAlt,
                    statisticsType = featureData.statisticsTypeAlt,
                    groupType = featureData.groupTypeAlt,
                    groupName = featureData.groupNameAlt,
                    type = featureData.typeAlt,
                    srcPath = audioPath,
                    resPath = resultPath,
                    title = title,
                    progress = RecordProgress.P_FINISHED
                )
                // The record is inserted on the IO thread before the main-thread block navigates
                // and finishes the activity.
                insertEntity(record)
                viewModelScope.launch {
                    hideLoading()
                    ActivityNavigator.openResult(record, featureData.resultType)
                    activity.finishSafely()
                }
            } else viewModelScope.launch { hideLoading(); ToastCompat.showShortToast(R.string.tip_task_failed) }
        }
    }

    /**
     * Writes title.wav to the result directory through SoundTouch, first converting any non-.wav
     * source to a temp .wav.
     */
    fun changeSpeedPitch(
        activity: Activity,
        audioPath: String?,
        title: String,
        featureData: FeatureEntryData?,
        speed: Float,
        pitch: Float,
    ){
        if (audioPath.isNullOrEmpty() || featureData == null) {
            ToastCompat.showShortToast(R.string.tip_data_exception); return
        }
        showLoading()
        viewModelScope.launch(Dispatchers.IO) {

            var wavPath = audioPath
            // The extension check ignores case, so a .WAV source is used as it is.
            if (!wavPath.lowercase().endsWith(".wav")) {
                val temp = getTempFilePath("${System.currentTimeMillis()}.wav")
                FFmpegRunner.convertAudioFormat(audioPath, temp)
                wavPath = temp
            }
            Log.d("AudioFuncViewModel", "changeSpeedPitch: wavPath = $wavPath")
            val newWave = getResultFilePath("${title}.wav")
            // Each call makes its own SoundTouch and releases it once transformFile returns,
            // before cleanup.
            val soundTouch = SoundTouch()
            // A speed of zero or less and a pitch of zero are not applied, so that setting stays at
            // the SoundTouch default (the pitch runs from -12 to +12 semitones).
            if (speed > 0f) soundTouch.adjustSpeed(speed)
            if (pitch != 0f) soundTouch.adjustPitch(pitch)
            // A return of 0 is success; any other value shows the failure toast.
            val result = soundTouch.transformFile(wavPath, newWave)
            Log.d("AudioFuncViewModel", "changeSpeedPitch: 变速变调结果：$result")
            soundTouch.release()

            // 清理临时文件
            if (wavPath != audioPath) FileUtils.deleteFilePath(wavPath)

            if (result == 0) {
                val record = RecordEntity(
                    funcName = featureData.featureNameAlt,
                    statisticsType = featureData.statisticsTypeAlt,
                    groupType = featureData.groupTypeAlt,
                    groupName = featureData.groupNameAlt,
                    type = featureData.typeAlt,
                    srcPath = audioPath,
                    resPath = newWave,
                    title = title,
                    progress = RecordProgress.P_FINISHED
                )
                insertEntity(record)
                viewModelScope.launch {
                    hideLoading()
                    ActivityNavigator.openResult(record, featureData.resultType)
                    activity.finishSafely()
                }
            } else viewModelScope.launch { hideLoading(); ToastCompat.showShortToast(R.string.tip_task_failed) }
        }
    }

    /**
     * Writes the faded clip straight to the result path with the source's extension, with no temp
     * files.
     */
    fun doFade(
        activity: Activity,
        audioPath: String?,
        title: String,
        featureData: FeatureEntryData?,
        fadeInS: Float,
        fadeOutS: Float
    ) {
        if (audioPath.isNullOrEmpty() || featureData == null) {
            ToastCompat.showShortToast(R.string.tip_data_exception); return
        }
        showLoading()
        viewModelScope.launch(Dispatchers.IO) {
            // The fade-out start depends on the player's reported duration: a 45000 ms clip with
            // fadeOutS=2f starts it at 43f. Before a duration is known, playerPosition is 0f and
            // the start is -fadeOutS.
            val resultPath = getResultFilePath("$title${FileUtils.getFileExtension(audioPath)}")
            // The fade-out start is the clip's length (playerPosition, in ms)/1000 minus fadeOutS.
            val result = FFmpegRunner.fadeInOutAudio(audioPath, resultPath, fadeInS,playerPosition.toFloat()/1000 - fadeOutS, fadeOutS)
            // Only FFmpeg's return code decides success; 0 records the result and navigates as the
            // other edits do.
            if (result == 0) {
                val record = RecordEntity(
                    funcName = featureData.featureNameAlt,
                    statisticsType = featureData.statisticsTypeAlt,
                    groupType = featureData.groupTypeAlt,
                    groupName = featureData.groupNameAlt,
                    type = featureData.typeAlt,
                    srcPath = audioPath,
                    resPath = resultPath,
                    title = title,
                    progress = RecordProgress.P_FINISHED
                )
                insertEntity(record)
                viewModelScope.launch {
                    hideLoading()
                    ActivityNavigator.openResult(record, featureData.resultType)
                    activity.finishSafely()
                }
            } else viewModelScope.launch { hideLoading(); ToastCompat.showShortToast(R.string.tip_task_failed) }
        }
    }
}
