/*
 * Plays one audio file at a time through a MediaPlayer and reports progress to optional listeners.
 * prepare(filePath) builds and synchronously prepares a new player. Only after that succeeds does
 * it release the previous player and handler and install a new main-looper Handler. play() starts
 * playback and posts the first progress message; the handler then reports position every 50 ms and
 * reposts itself until the reported position reaches the duration. pause(), stop() and release()
 * cancel the pending progress message, and completion sends a final message carrying the duration
 * as both position and total.
 */
package com.lib.record.player

import android.media.AudioManager
import android.media.MediaPlayer
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.util.Log

/**
 * 音频播放器，内部使用{@link MediaPlayer}
 */
class AudioPlayer {
    /**
     * Null until the first successful prepare and again after release; the public accessors fall
     * back to 0 or false while it is null.
     */
    private var mediaPlayer: MediaPlayer? = null
    /**
     * Created per prepared player on the main looper, so position callbacks run on the main
     * thread; null before prepare and after release.
     */
    private var handler: Handler? = null
    private var preparedListener: PreparedListener? = null
    private var positionChangedListener: PositionChangedListener? = null
    private var playFinishedListener: PlayFinishedListener? = null
    /**
     * Written by each transition but read only in the prepared-callback log line.
     */
    private var state = State.IDLE

    fun isPlaying(): Boolean = mediaPlayer?.isPlaying ?: false

    val duration: Int
        get() = mediaPlayer?.duration ?: 0

    private fun releaseHandler() {
        if (handler != null) {
            handler?.removeCallbacksAndMessages(null)
            handler = null
        }
    }

    private fun removeProgressMessages() {
        handler?.removeMessages(MSG_PROGRESS)
    }

    /**
     * MediaPlayer.stop throws IllegalStateException in states where stopping is invalid; catching
     * it lets release still run.
     */
    private fun stopAndRelease(player: MediaPlayer?) {
        if (player == null) return
        Log.i(TAG, "stopping player")
        try {
            player.stop()
            Log.i(TAG, "player stopped")
        } catch (e: IllegalStateException) {
            Log.e(TAG, "IllegalState when stop player", e)
        }
        Log.i(TAG, "releasing player")
        player.release()
        Log.i(TAG, "player released")
    }

    /**
     * Replaces any pending progress message, so at most one is queued, and null values become 0.
     * The listener receives values sampled 50 ms before delivery.
     */
    private fun sendPositionMessage(position: Int?, total: Int?) {
        handler?.removeMessages(MSG_PROGRESS)
        val msg = handler?.obtainMessage(MSG_PROGRESS)
        if (msg != null) {
            msg.arg1 = position ?: 0
            msg.arg2 = total ?: 0
            handler?.sendMessageDelayed(msg, POSITION_INTERVAL_MS)
        }
    }

    @Synchronized
    fun pause() {
        state = State.PAUSED
        // MediaPlayer.pause is only valid while started, paused or completed; the isPlaying check
        // keeps it from being called in other states.
        if (mediaPlayer?.isPlaying == true) mediaPlayer?.pause()
        removeProgressMessages()
    }

    @Synchronized
    fun prepare(filePath: String): Boolean {
        Log.d(TAG, "prepare: $filePath")
        // The new player is fully prepared before the current one is touched, so a failed prepare
        // returns false and leaves the existing player and handler in place.
        val player = MediaPlayer()
        try {
            state = State.PREPARING
            player.setDataSource(filePath)
            player.setOnPreparedListener(MediaPlayer.OnPreparedListener {
                Log.d(
                    TAG,
                    "prepare: prepared, mState=$state"
                )
                state = State.PREPARED
                preparedListener?.onPrepared(player.duration.toLong())
            })
            player.setOnCompletionListener(MediaPlayer.OnCompletionListener {
                Log.i(TAG, "prepare: play completed")
                // Queues a last (duration, duration) message; the handler reports it and then ends
                // the loop, because the position is no longer below duration.
                sendPositionMessage(player.duration, player.duration)
                playFinishedListener?.onFinished(
                    player.duration
                        .toLong()
                )
            })
            player.setAudioStreamType(AudioManager.STREAM_MUSIC)
            // Blocks the calling thread until the data source is ready; any exception from
            // setDataSource or prepare makes the method return false.
            player.prepare()
        } catch (e: Exception) {
            e.printStackTrace()
            return false
        }
        stopAndRelease(mediaPlayer)
        releaseHandler()
        mediaPlayer = player
        handler = object : Handler(Looper.getMainLooper()) {
            override fun handleMessage(msg: Message) {
                super.handleMessage(msg)
                if (msg.what == MSG_PROGRESS) {
                    positionChangedListener?.onPositionChanged(msg.arg1, msg.arg2)
                    // Keeps polling while the reported position is below duration. For a 10000 ms
                    // file the loop runs every 50 ms until a message carries 10000 or more,
                    // normally the one sent on completion.
                    if (msg.arg1 < duration) {
                        sendPositionMessage(mediaPlayer?.currentPosition, duration)
                    } else {
                        removeProgressMessages()
                    }
                }
            }
        }
        return true
    }

    fun setPreparedListener(listener: PreparedListener?) { preparedListener = listener }

    fun setPositionChangedListener(listener: PositionChangedListener?) { positionChangedListener = listener }

    fun setPlayFinishedListener(listener: PlayFinishedListener?) { playFinishedListener = listener }

    fun currentPosition(): Int = mediaPlayer?.currentPosition ?: 0

    /** Stops and releases the player; prepare makes a new one. */
    fun stopPlayback() = release()

    /**
     * Stops and releases the player before dropping the handler, so no queued progress message
     * outlives the player.
     */
    fun release() {
        state = State.IDLE
        stopAndRelease(mediaPlayer)
        mediaPlayer = null
        releaseHandler()
    }

    fun seekTo(percent: Float) {
        // percent uses a 0-100 scale: with a 20000 ms duration, 25f gives 0.25 * 20000 = 5000 ms.
        val position = (percent / 100 * duration).toLong()
        seekTo(position)
    }

    fun seekTo(position: Long) {
        Log.i(TAG, "seekTo: position = $position")
        // Out-of-range positions are ignored; with no player the duration is 0, so only 0 passes.
        // SEEK_PREVIOUS_SYNC moves to the nearest sync point at or before the position, and this
        // overload needs API level 26.
        if (position >= 0 && position <= duration) {
            mediaPlayer?.seekTo(position, MediaPlayer.SEEK_PREVIOUS_SYNC)
        }
    }

    @Synchronized
    fun stop() {
        state = State.STOPPED
        // A stopped MediaPlayer must be prepared again before it can start, which here means a new
        // prepare(filePath) call.
        mediaPlayer?.stop()
        removeProgressMessages()
    }

    @Synchronized
    fun play() {
        state = State.PLAYING
        // Returning early while already playing avoids a second start and a second progress
        // restart; after pause, start resumes from the current position.
        if (mediaPlayer?.isPlaying == true) return
        mediaPlayer?.start()
        sendPositionMessage(mediaPlayer?.currentPosition, duration)
    }

    enum class State {
        IDLE, PREPARING, PREPARED, PLAYING, PAUSED, STOPPED
    }

    interface PositionChangedListener {
        fun onPositionChanged(position: Int, total: Int)
    }

    interface PreparedListener {
        fun onPrepared(duration: Long)
    }

    interface PlayFinishedListener {
        fun onFinished(total: Long)
    }

    /**
     * MSG_PROGRESS is the only message code the handler acts on, and POSITION_INTERVAL_MS is the
     * delay between position reports.
     */
    companion object {
        private val TAG = "AudioPlayer"
        private val MSG_PROGRESS = 0x1000
        private val POSITION_INTERVAL_MS = 50L
    }
}
