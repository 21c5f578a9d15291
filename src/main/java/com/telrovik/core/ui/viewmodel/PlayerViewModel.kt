/*
 * Wraps one AudioPlayer and exposes its state as LiveData for a playback screen. prepare records
 * the path, then on the IO dispatcher installs the player's listeners and loads the file. The
 * prepared callback resets progress, position and duration, and starts playback when autoPlay is
 * set. play, pause, seekTo, stopPlayback and stop drive the player and move the button state
 * between STARTED and STOPPED. stop also raises the stopped flag and clears the displayed values.
 * When resetOnStop is false, the callbacks leave these values untouched and stop does not clear
 * them.
 */
package com.telrovik.core.ui.viewmodel

import android.util.Log
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.lib.base.compat.ToastCompat
import com.lib.base.util.TimeUtils
import com.lib.record.player.AudioPlayer
import com.telrovik.R
import com.telrovik.core.ui.widget.RecordButton
import kotlinx.coroutines.launch
import kotlinx.coroutines.Dispatchers

/**
 * 录音播放器
 */
open class PlayerViewModel : BaseViewModel() {

    /**
     * 按钮状态
     */
    private val playStateData = MutableLiveData(RecordButton.State.IDLE)

    /**
     * 录音进度 0-100%
     */
    private val progressData = MutableLiveData(0f)

    /**
     * 当前播放位置
     */
    private val positionTextData = MutableLiveData("00:00:00")

    /**
     * Raw position as passed to the position listener, posted next to its formatted text.
     */
    private val positionData = MutableLiveData(0L)

    private val durationTextData = MutableLiveData("00:00:00")

    private val durationData = MutableLiveData(0L)

    /**
     * Set to false at the start of prepare and to true only by stop.
     */
    private val stoppedData = MutableLiveData(false)

    /**
     * 是否准备完成自动播放
     */
    var autoPlay = false

    /**
     * 播放停止后重置播放器状态
     */
    var resetOnStop: Boolean = true

    /**
     * 音频录音路径
     */
    var audioPath: String = ""
        private set

    /**
     * A single player is reused for every prepare, and each prepare replaces the listeners it
     * sets.
     */
    private val player = AudioPlayer()

    /**
     * 获取当前播放位置
     */
    fun getPlayerPosition() = player.currentPosition()

    /**
     * 播放状态
     */
    fun getPlayState(): LiveData<RecordButton.State> = playStateData

    /**
     * 播放进度
     */
    fun getProgress(): LiveData<Float> = progressData

    /**
     * 当前播放位置
     */
    fun getPositionText(): LiveData<String> = positionTextData

    fun getPosition(): LiveData<Long> = positionData

    /**
     * 音频文件总时长
     */
    fun getDurationText(): LiveData<String> = durationTextData

    fun getDuration(): LiveData<Long> = durationData

    /**
     * 播放器是否已经停止，可用于外部监听
     */
    fun getStopped(): LiveData<Boolean> = stoppedData

    /**
     * 准备一个音频文件
     */
    fun prepare(audioPath: String) {
        // postValue is used throughout because most updates come from the IO coroutine or from
        // player callbacks off the main thread. Playback already running is stopped before the
        // path changes.
        stoppedData.postValue(false)
        if (isPlaying()) {
            stopPlayback()
        }
        this.audioPath = audioPath
        viewModelScope.launch(Dispatchers.IO) {
            player.setPreparedListener(object : AudioPlayer.PreparedListener {
                override fun onPrepared(duration: Long) {
                    if (resetOnStop) {
                        progressData.postValue(0f)
                        positionTextData.postValue(TimeUtils.formatDuration(0))
                        positionData.postValue(0)
                        durationData.postValue(duration)
                        durationTextData.postValue(TimeUtils.formatDuration(duration))
                    }
                    if (autoPlay) {
                        play()
                    }
                }
            })
            // These two listeners are set only when resetOnStop is true at prepare time. They
            // check it again when fired because the flag can change afterwards.
            if (resetOnStop) {
                player.setPositionChangedListener(object : AudioPlayer.PositionChangedListener {
                    override fun onPositionChanged(position: Int, duration: Int) {
                        if (resetOnStop) {
                            positionTextData.postValue(TimeUtils.formatDuration(position.toLong()))
                            positionData.postValue(position.toLong())
                            // Guards against dividing by a zero duration, which would give NaN or
                            // Infinity. For example, position 1500 of duration 6000 posts 25.0.
                            if (duration > 0) {
                                progressData.postValue(position.toFloat() / duration * 100)
                            }
                        }
                    }
                })
                player.setPlayFinishedListener(object : AudioPlayer.PlayFinishedListener {
                    override fun onFinished(duration: Long) {
                        Log.i("PlayerViewModel", "onFinished: ")
                        if (resetOnStop) {
                            playStateData.postValue(RecordButton.State.STOPPED)
                        }
                    }
                })
            }
            // A false result only shows a toast, and the LiveData keeps the values it already had.
            if (!player.prepare(audioPath)) {
                ToastCompat.showShortToast(R.string.tip_audio_prepare_failed)
            }
        }
    }

    fun isPlaying(): Boolean {
        return player.isPlaying()
    }

    /**
     * 播放暂停按钮
     */
    fun pause() {
        player.pause()
        // Compares against the last applied value, not one still pending from postValue. The
        // button stays IDLE until play has set STARTED.
        if (playStateData.value != RecordButton.State.IDLE) {
            playStateData.postValue(RecordButton.State.STOPPED)
        }
    }

    /**
     * 跳转到某个位置
     */
    fun seekTo(seekValue: Float) {
        player.seekTo(seekValue)
        // With autoPlay set, a seek while paused or stopped also resumes playback.
        if (autoPlay && !player.isPlaying()) {
            play()
        }
    }

    /**
     * 播放
     */
    fun play() {
        player.play()
        playStateData.postValue(RecordButton.State.STARTED)
    }

    /**
     * 停止播放
     */
    fun stopPlayback() {
        player.stopPlayback()
        if (playStateData.value != RecordButton.State.IDLE) {
            playStateData.postValue(RecordButton.State.STOPPED)
        }
    }

    /**
     * 停止播放器
     */
    fun stop() {
        // Unlike stopPlayback, also posts stopped = true and, when resetOnStop is true, zeroes
        // progress, position and duration.
        player.stop()
        if (playStateData.value != RecordButton.State.IDLE) {
            playStateData.postValue(RecordButton.State.STOPPED)
        }
        stoppedData.postValue(true)
        if (resetOnStop) {
            progressData.postValue(0f)
            positionTextData.postValue(TimeUtils.formatDuration(0))
            positionData.postValue(0)
            durationData.postValue(0)
            durationTextData.postValue(TimeUtils.formatDuration(0))
        }
    }
}
