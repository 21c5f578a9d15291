/*
 * Wraps the shared AudioRecorder singleton for a recording screen and exposes the button state,
 * elapsed time and a rolling amplitude waveform as LiveData. prepareRecord sets the file and
 * configures the recorder first. The start and resume calls then drive one main-looper Handler
 * that reposts MSG_TICK and MSG_WAVE every 30 ms while the recorder reports recording. Each tick
 * publishes the elapsed time, and once isOverMaxDuration holds it sets recording, drops the
 * handler and calls finishRecording. Pause and halt remove the pending messages, and
 * releaseRecorder frees the recorder and discards the handler.
 */
package com.telrovik.core.ui.viewmodel

import android.media.AudioFormat
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.util.Log
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.lib.base.util.DateUtils
import com.lib.record.recorder.AudioRecorder
import com.telrovik.constants.DEFAULT_SAMPLE_RATE
import com.telrovik.core.storage.getRecordFilePath
import com.telrovik.core.ui.widget.RecordButton

/**
 * 录音功能ViewModel
 */
open class RecordViewModel : BaseViewModel() {
    /** 录音UI状态 */
    private val state = MutableLiveData(RecordButton.State.IDLE)

    /** 录音时长（毫秒） */
    private val duration = MutableLiveData(0L)

    /** 波形数据 */
    private val waveform = MutableLiveData<ArrayList<Int>>()

    /** 波形数据缓冲 */
    private val waveBuffer = IntArray(WAVE_BUFFER_SIZE).apply { fill(0, 0, size - 1) }

    /** 是否已达到最大录音时长（也可由外部设置） */
    private var recording: Boolean = false

    /** 录音文件名 */
    var fileName: String = ""
        /**
         * Set only in prepareRecord to the result of getRecordFilePath, so it holds the resolved
         * record path rather than the bare name the caller passed.
         */
        private set

    /** 计时通知 */
    private var handler: Handler? = null

    /** 最大录音时长（毫秒） */
    open val maxDuration: Int
        get() = 60 * 60 * 1000 // 默认1小时

    /** 录音文件路径 */
    val filePath: String
        get() = AudioRecorder.getInstance().pcmFilePath

    /** 录音文件路径 */
    val statusMessage: String
        get() = AudioRecorder.getInstance().mp3FilePath

    fun getState(): LiveData<RecordButton.State> = state

    fun getWaveform(): LiveData<ArrayList<Int>> = waveform

    fun getDuration(): LiveData<Long> = duration

    /** 是否已达到最大录音时长 */
    fun isRecording() = recording

    /** 设置是否已达到最大录音时长 */
    fun setRecording(recording: Boolean) {
        this.recording = recording
    }

    /** 获取录制时长 */
    fun getElapsedMs() = AudioRecorder.getInstance().getElapsedTime()

    /** 是否超出最大录制时长 子类可重写逻辑进行判断 默认通过最大时长判断 */
    open fun isOverMaxDuration(): Boolean {
        // The comparison is strict, so with the default one-hour limit 3,600,000 ms elapsed is not
        // over but 3,600,001 ms is.
        return getElapsedMs() > maxDuration
    }

    /** 录音器是否正在录音 */
    fun isRecorderActive(): Boolean {
        return AudioRecorder.getInstance().isRecording
    }

    /**
     * 录音准备
     *
     * @param fileName 录音文件名，为空时按时间生成
     * @param sampleRate 采样率
     * @param channelConfig 通道数配置
     * @param audioFormat 音频出参格式配置
     * @return 是否准备完成
     */
    fun prepareRecord(
        fileName: String,
        sampleRate: Int = DEFAULT_SAMPLE_RATE,
        channelConfig: Int = AudioFormat.CHANNEL_IN_MONO,
        audioFormat: Int = AudioFormat.ENCODING_PCM_16BIT
    ): Boolean {
        // 设置录音文件
        this.fileName = getRecordFilePath(
            if (fileName.isEmpty()) {
                "${DateUtils.formatDateTime(System.currentTimeMillis(), "yyyyMMdd_HHmmss")}.pcm"
            } else {
                "$fileName.pcm"
            }
        )
        Log.i("RecordViewModel", "prepareRecord: ${this.fileName}")

        // Returns the recorder's own prepare result, and the start and resume calls expect this to
        // have run with the path chosen above.
        return AudioRecorder.getInstance().prepare(
            this.fileName, sampleRate, channelConfig, audioFormat
        )
    }

    /** 开始录音 开始计时 */
    fun startRecording() {
        AudioRecorder.getInstance().resume()
        // STARTED is posted only when the state is not IDLE, so a button still IDLE stays IDLE,
        // whereas resumeRecording posts STARTED unconditionally.
        if (state.value != RecordButton.State.IDLE)
            state.postValue(RecordButton.State.STARTED)
        // tick and scheduleWave each repost themselves, so these two calls start both 30 ms loops.
        tick()
        scheduleWave()
    }

    /** 重新开始录音 开始计时 */
    fun resumeRecording() {
        AudioRecorder.getInstance().start()
        state.postValue(RecordButton.State.STARTED)
        tick()
        scheduleWave()
    }

    /** 暂停录音 */
    open fun stopRecording() {
        AudioRecorder.getInstance().pause()
        if (state.value != RecordButton.State.IDLE)
            state.postValue(RecordButton.State.STOPPED)
        // Only the messages are removed and the handler is kept, so a later start reuses it.
        cancelTick()
        cancelWave()
    }

    /** 终止录音 业务上结束录音操作 */
    fun haltRecording() {
        AudioRecorder.getInstance().stop()
        if (state.value != RecordButton.State.IDLE)
            state.postValue(RecordButton.State.STOPPED)
        cancelTick()
        cancelWave()
    }

    /** 录音完成 子类可能重写进行处理 */
    open fun finishRecording() {
        // tick calls this after releasing the handler, so an override runs with no tick or wave
        // messages pending.
        haltRecording()
    }

    /** 释放录音器并停止计时 */
    fun releaseRecorder() {
        AudioRecorder.getInstance().release()
        releaseHandler()
    }

    /**
     * 停止计时
     */
    private fun releaseHandler() {
        // Passing null clears both MSG_TICK and MSG_WAVE, and nulling the field makes
        // ensureHandler build a fresh handler on the next start.
        handler?.removeCallbacksAndMessages(null)
        handler = null
    }

    /**
     * 计时器
     */
    private fun tick() {
        // The limit is checked before any rescheduling, so no further tick is queued once it is
        // exceeded.
        if (isOverMaxDuration()) {
            recording = true
            duration.postValue(this.getElapsedMs())
            releaseHandler()
            finishRecording()
            return
        }

        ensureHandler()
        handler?.apply {
            // 取消之前的定时任务
            removeMessages(MSG_TICK)
            // When the recorder is not recording, nothing is reposted and the loop ends by itself.
            if (AudioRecorder.getInstance().isRecording) {
                // 发送下次定时任务
                sendEmptyMessageDelayed(MSG_TICK, TICK_DELAY_MS)
                // 发送录音时长通知
                duration.postValue(this@RecordViewModel.getElapsedMs())
            }
        }
    }

    /** 初始化计时器 */
    private fun ensureHandler() {
        if (null == handler) {
            // Bound to the main looper, so tick and scheduleWave run on the UI thread when driven
            // by messages.
            handler = object : Handler(Looper.getMainLooper()) {
                override fun handleMessage(msg: Message) {
                    super.handleMessage(msg)
                    when (msg.what) {
                        MSG_TICK -> tick()
                        MSG_WAVE -> scheduleWave()
                    }
                }
            }
        }
    }

    /**
     * 发送一次波形数据
     */
    private fun scheduleWave() {
        ensureHandler()
        handler?.apply {
            removeMessages(MSG_WAVE)
            if (AudioRecorder.getInstance().isRecording) {
                sendEmptyMessageDelayed(MSG_WAVE, DEFAULT_DELAY_MS)
                appendWaveSample()
            }
        }
    }

    /** 取消计时 */
    private fun cancelTick() {
        handler?.removeMessages(MSG_TICK)
    }

    /** 取消发送波形 */
    private fun cancelWave() {
        handler?.removeMessages(MSG_WAVE)
    }

    /** 添加波形数据 */
    @Synchronized
    private fun appendWaveSample() {
        // The first sample builds a list of WAVE_BUFFER_SIZE zeros from waveBuffer; later samples
        // reuse the list already held by waveform.
        val list = waveform.value ?: ArrayList<Int>(WAVE_BUFFER_SIZE).apply {
            // 初始化波形缓冲数据
            addAll(waveBuffer.toList())
        }

        val amplitude = AudioRecorder.getInstance().maxAmplitude

        // Dropping the head and appending keeps the list at 200 entries with the newest amplitude
        // at the end; after three samples only the last three are non-initial.
        list.removeAt(0)
        list.add(amplitude)
        // The same list instance is posted each time, so observers receive the mutated list rather
        // than a copy.
        waveform.postValue(list)
    }

    companion object {
        private const val MSG_TICK = 1
        private const val MSG_WAVE = 2
        /**
         * With both delays at 30 ms, the duration and the waveform each update about 33 times per
         * second.
         */
        private const val TICK_DELAY_MS = 30L
        private const val DEFAULT_DELAY_MS = 30L
        private const val WAVE_BUFFER_SIZE = 200
    }
}
