/*
 * Records microphone audio through AudioRecord into two files at once, a raw PCM file and an MP3
 * produced by the Mp3lame encoder. One shared instance moves through State values: prepare opens
 * both files, configures the encoder and sets PREPARED, and start or resume launches a
 * RecordingThread that reads, writes, encodes and writes again for as long as state stays
 * RECORDING. Pause and stop change the state first and then join that thread, so the loop ends
 * after its current read. Stop flushes the encoder, closes the streams and calls release, which
 * returns to IDLE. Errors found on the worker thread are posted through a Handler and delivered to
 * errorListener on that Handler's looper.
 */
package com.lib.record.recorder

import android.annotation.SuppressLint
import android.media.AudioFormat
import android.media.AudioRecord
import android.media.MediaRecorder
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.os.SystemClock
import android.util.Log
import com.lib.base.util.FileUtils
import com.lib.base.util.ShortConverter
import com.lib.lame.Mp3lame
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException

/**
 * The constructor is private, so every caller goes through getInstance and shares the same state,
 * files and encoder.
 */
class AudioRecorder private constructor() {
    
    enum class State {
        IDLE,
        PREPARED,
        RECORDING,
        PAUSED,
        STOPPED
    }
    
    interface RecordingErrorListener {
        /**
         * what is one of the ERROR_ codes from the companion object, and the call runs on the
         * handler's looper thread, not on the recording thread.
         */
        fun onError(recorder: AudioRecorder,what: Int)
    }
    
    var errorListener: RecordingErrorListener? = null
    /**
     * When neither the current thread nor the main thread has a looper, this stays null and
     * postErrorMessage sends nothing.
     */
    private var handler: Handler? = null
    private var recordingThread: RecordingThread? = null
    
    private var audioRecord: AudioRecord? = null
    /**
     * Kept from prepare so that resume can build a replacement AudioRecord with the same buffer
     * size.
     */
    private var minBufferSize = 0
    
    /**
     * Refilled by the recording thread on every read, so readers of this property see samples that
     * are being overwritten.
     */
    var pcmBuffer = shortArrayOf()
        private set
    
    /**
     * Shared by encode calls on the recording thread and the final flush in stop, which runs only
     * after that thread has been joined.
     */
    private var mp3Buffer = byteArrayOf()
    
    private var pcmFile: File? = null
    private var mp3File: File? = null
    
    private var pcmStream: FileOutputStream? = null
    /**
     * Opened lazily by readPcmData and kept open, so successive reads continue through pcmFile
     * where the previous one stopped.
     */
    private var pcmInputStream: FileInputStream? = null
    private var mp3Stream: FileOutputStream? = null
    
    private var state = State.IDLE
    /**
     * startTime marks the current running segment, and pausedDuration holds the total of the
     * finished segments.
     */
    private var startTime: Long = 0
    private var pausedDuration: Long = 0
    /**
     * Counts shorts returned by read, so a stereo buffer adds two per frame.
     */
    private var sampleCount: Long = 0
    /**
     * bytesWritten counts MP3 bytes written by the thread; once it reaches maxBytes the loop ends,
     * and Long.MAX_VALUE means no limit.
     */
    private var bytesWritten: Long = 0
    private var maxBytes = Long.MAX_VALUE
    private var sampleRate = 44100
    private var channelConfig = AudioFormat.CHANNEL_IN_MONO
    private var audioFormat = AudioFormat.ENCODING_PCM_16BIT
    private var bitRate = 64
    private var channelCount = 1
    var pcmFilePath = ""
        private set
    var mp3FilePath = ""
        private set
    /**
     * Peak absolute sample of the most recent buffer, between 0 and 32768, and reset to 0 when the
     * recording thread exits.
     */
    var maxAmplitude = 0
        private set
    
    private var encoder: Mp3lame? = null
    
    /**
     * The looper of the thread that first calls getInstance is used when it has one; otherwise
     * error callbacks run on the main looper.
     */
    init {
        val looper = Looper.myLooper()
        handler = if (looper != null) {
            MessageHandler(looper)
        } else {
            val mainLooper = Looper.getMainLooper()
            if (mainLooper != null) {
                MessageHandler(mainLooper)
            } else {
                Log.e(TAG, "Could not create event handler")
                null
            }
        }
        reset()
    }
    
    private fun postErrorMessage(errorType: Int) {
        val msg = handler?.obtainMessage(MSG_ERROR)
        if(msg != null) {
            msg.arg1 = errorType
            handler?.sendMessage(msg)
        }
    }
    
    inner class MessageHandler(looper: Looper) : Handler(looper) {
        override fun handleMessage(msg: Message) {
            if (msg.what == MSG_ERROR) {
                errorListener?.onError(this@AudioRecorder, msg.arg1)
            }
            super.handleMessage(msg)
        }
    }
    
    /**
     * Restores the default format and creates the encoder; it runs only from init and does not
     * touch files or pausedDuration.
     */
    private fun reset() {
        state = State.IDLE
        audioRecord = null
        sampleRate = DEFAULT_SAMPLE_RATE
        channelConfig = DEFAULT_CHANNEL_CONFIG
        audioFormat = DEFAULT_AUDIO_FORMAT
        channelCount = DEFAULT_CHANNEL_COUNT
        bitRate = 64
        sampleCount = 0
        bytesWritten = 0
        maxBytes = Long.MAX_VALUE
        encoder = Mp3lame()
    }
    
    /**
     * Scans only the first read entries. Each sample becomes an Int before negation, so -32768
     * yields 32768 rather than overflowing; for example, -300, 120 and 45 give 300.
     */
    fun computeMaxAmplitude(buffer: ShortArray, read: Int): Int {
        var maxAmp = 0
        for (i in 0 until read) {
            val sample = buffer[i].toInt()
            val abs = if (sample < 0) -sample else sample
            
            if (abs > maxAmp) {
                maxAmp = abs
            }
        }
    
        return maxAmp
    }
    
    /**
     * While IDLE or PAUSED only the finished segments count. For example, 5000 ms recorded before
     * a pause plus a resume 2000 ms ago gives 7000. After stop, release has cleared
     * pausedDuration, so this returns 0.
     */
    fun getElapsedTime(): Long {
        return if (state == State.IDLE || isPaused()) {
            pausedDuration
        } else {
            SystemClock.elapsedRealtime() - startTime + pausedDuration
        }
    }
    
    fun isPaused(): Boolean {
        return state == State.PAUSED
    }
    
    val isRecording: Boolean
        get() = state == State.RECORDING
    
    /**
     * True in PREPARED, RECORDING, PAUSED and STOPPED.
     */
    fun isActive(): Boolean {
        return state != State.IDLE
    }
    
    @Synchronized
    fun pause() {
        // State must change before the join, because the thread loops while state is RECORDING and
        // the join would otherwise wait indefinitely.
        if (state == State.RECORDING && recordingThread != null) {
            state = State.PAUSED
            try {
                recordingThread?.join()
            } catch (e: InterruptedException) {
                Log.e(TAG, "InterruptedException when pause", e)
            }
            try {
                audioRecord?.stop()
            }catch (e: Exception) {
                e.printStackTrace()
            }
            Log.v(TAG, "AudioRecord paused")
            // The segment that just ended is folded into pausedDuration, so getElapsedTime stays
            // constant while paused.
            pausedDuration += SystemClock.elapsedRealtime() - startTime
        } else {
            Log.e(TAG, "Recorder not started")
        }
    }
    
    @Synchronized
    fun stop() {
        // Both RECORDING and PAUSED are accepted, including a RECORDING state left behind when the
        // thread ended on a size limit or an error.
        if (state == State.PAUSED || state == State.RECORDING) {
            state = State.STOPPED
            try {
                val thread = recordingThread
                if (thread != null && thread.isAlive) {
                    thread.join()
                }
            } catch (e: InterruptedException) {
                Log.e(TAG, "InterruptedException when stop", e)
            }
            recordingThread = null
            // Flush writes the encoder's remaining MP3 bytes into mp3Buffer and returns their
            // count; a missing encoder counts as 0.
            val bufferSize = encoder?.flush(mp3Buffer) ?: 0
            if (bufferSize > 0) {
                try {
                    mp3Stream?.write(mp3Buffer, 0, bufferSize)
                } catch (e: Exception) {
                    Log.e(TAG, "Error file cannot be written when flush", e)
                } finally {
                    try {
                        mp3Stream?.close()
                    } catch (e: IOException) {
                        Log.e(TAG, "Error file cannot be closed", e)
                    }
                    audioRecord?.stop()
                    Log.v(TAG, "AudioRecord stoped")
                }
            } else {
                Log.e(TAG, "Buffer flush must greater than 0")
            }
            // The PCM stream is flushed and closed whether or not the MP3 flush produced bytes.
            try {
                pcmStream?.flush()
            } catch (e: Exception) {
                e.printStackTrace()
            } finally {
                pcmStream?.close()
            }
            try {
                pcmInputStream?.close()
            } catch (e: Exception) {
                e.printStackTrace()
            }
            pcmInputStream = null
            try {
                audioRecord?.stop()
            } catch (e: Exception) {
                e.printStackTrace()
            }
            // Release returns the recorder to IDLE, so another session needs prepare before start.
            release()
        } else {
            Log.e(TAG, "Recorder should not be stopped in state:$state")
        }
    }
    
    /**
     * Closes the read-back stream, releases the AudioRecord and clears the timing and byte
     * counters. It does not touch the recording thread or the output streams, which stop handles
     * before calling it.
     */
    fun release() {
        try {
            pcmInputStream?.close()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        try {
            pcmInputStream = null
            audioRecord?.release()
            audioRecord = null
            state = State.IDLE
            pausedDuration = 0
            startTime = 0
            sampleCount = 0
            bytesWritten = 0
            Log.v(TAG, "AudioRecord released")
            encoder?.close()
            Log.v(TAG, "Mp3Recorder released")
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
    
    @SuppressLint("MissingPermission")
    fun prepare(
        filePath: String,
        sampleRate: Int = DEFAULT_SAMPLE_RATE,
        channelConfig: Int = DEFAULT_CHANNEL_CONFIG,
        audioFormat: Int = DEFAULT_AUDIO_FORMAT
    ): Boolean {
        // Counters are cleared before any check, so they are zero even when prepare returns false.
        pausedDuration = 0
        startTime = 0
        sampleCount = 0
        bytesWritten = 0
        try {
            minBufferSize = AudioRecord.getMinBufferSize(
                sampleRate,
                channelConfig,
                audioFormat
            )
            // getMinBufferSize reports unsupported parameters with negative error codes, which end
            // prepare before any field or file changes.
            if (minBufferSize < 0) {
                Log.e(TAG, "Error when getting min buffer size")
                return false
            }
            this.sampleRate = sampleRate
            this.channelConfig = channelConfig
            this.audioFormat = audioFormat
            // minBufferSize is in bytes, and twice that many shorts gives the thread a larger read
            // buffer; a minimum of 3584 gives 7168 shorts.
            pcmBuffer = ShortArray(minBufferSize * 2)
            pcmFilePath = filePath
            mp3FilePath = FileUtils.replaceFileExt(pcmFilePath, SUFFIX_MP3)
            // An existing AudioRecord is kept, and release sets it to null, so new parameters take
            // effect on the next session.
            if (audioRecord == null) {
                audioRecord = AudioRecord(
                    MediaRecorder.AudioSource.MIC,
                    sampleRate,
                    channelConfig,
                    audioFormat,
                    minBufferSize
                )
            }
            // channelCount follows the channel configuration passed to each prepare.
            channelCount = if (channelConfig == AudioFormat.CHANNEL_IN_STEREO) 2 else 1
            // LAME's worst-case output bound of 1.25 times the sample count plus 7200 bytes; 7168
            // shorts give 16160 bytes.
            mp3Buffer = ByteArray((7200 + pcmBuffer.size * 1.25).toInt())
            encoder?.setInSampleRate(sampleRate)
            encoder?.setOutSampleRate(sampleRate)
            encoder?.setQuality(LAME_QUALITY)
            encoder?.setChannelCount(channelCount)
            encoder?.setOutBitRate(bitRate)
            encoder?.setOutMode(LAME_MODE)
            // init runs after every setter, so the encoder is configured with this session's rate,
            // channel count, bit rate and mode.
            encoder?.init()
            Log.d(TAG, "prepare: $pcmFilePath")
            FileUtils.prepareFile(pcmFilePath)
            FileUtils.prepareFile(mp3FilePath)
            pcmFile = File(pcmFilePath)
            mp3File = File(mp3FilePath)
            // FileOutputStream truncates existing files, so preparing an existing path overwrites
            // it; any failure here returns false with state unchanged.
            pcmStream = FileOutputStream(pcmFile)
            mp3Stream = FileOutputStream(mp3File)
            state = State.PREPARED
            return true
        } catch (e: Exception) {
            e.printStackTrace()
            return false
        }
    }
    
    /**
     * Returns the byte count read from pcmFile, or -1 at end of file or when the AudioRecord is
     * missing or uninitialized, such as after release.
     */
    fun readPcmData(buffer: ByteArray,len: Int): Int {
        if(audioRecord != null && audioRecord?.state == AudioRecord.STATE_INITIALIZED) {
            if(pcmInputStream == null) {
                pcmInputStream = FileInputStream(pcmFile)
            }
            return pcmInputStream!!.read(buffer,0,len)
        } else {
            Log.e(TAG,"audio recorder not init")
            return -1
        }
    }
    
    @SuppressLint("MissingPermission")
    @Synchronized
    fun resume() {
        if (state != State.PAUSED) {
            Log.e(TAG, "Recording is going on")
            return
        }
        // A new AudioRecord replaces the stopped one, and the old instance is released here.
        // If another input already holds the microphone, this returns with state still PAUSED and
        // no thread running.
        audioRecord?.release()
        audioRecord = AudioRecord(
            MediaRecorder.AudioSource.MIC, sampleRate, channelConfig,
            audioFormat, minBufferSize
        )
        Log.v(TAG, "Apply new AudioRecord")
        try {
            audioRecord?.startRecording()
            startTime = SystemClock.elapsedRealtime()
            if (audioRecord?.recordingState != AudioRecord.RECORDSTATE_RECORDING) {
                Log.e(TAG, "Mp3 record could not start: other input already started")
                return
            }
            Log.v(TAG, "AudioRecord started")
            state = State.RECORDING
            recordingThread = RecordingThread()
            recordingThread?.start()
            Log.v(TAG, "Mp3Recorder resumed")
        }catch (e: Exception) {
            e.printStackTrace()
        }
    }
    
    /**
     * Converts duration into a byte limit of duration times bitRate / 8, using integer division.
     * With bitRate 64 that is 8 bytes per unit, so 60000 becomes 480000. A value of zero or less
     * removes the limit.
     */
    fun setMaxDuration(duration: Long) {
        maxBytes = if (duration <= 0) {
            Long.MAX_VALUE
        } else {
            duration * (bitRate / 8).toLong()
        }
    }
    
    /**
     * Shares maxBytes with setMaxDuration, so whichever setter is called last decides the limit.
     */
    fun setMaxFileSize(bytes: Long) {
        maxBytes = if (bytes <= 0) Long.MAX_VALUE else bytes
    }
    
    @Synchronized
    fun start() {
        // Every state other than RECORDING proceeds, including PAUSED, which restarts the same
        // AudioRecord instead of building a new one as resume does.
        if (state == State.RECORDING) {
            Log.e(TAG, "Recording has started")
            return
        }
        try {
            // Only a fresh session resets the accumulated time. A start called while PAUSED keeps
            // pausedDuration.
            if (state == State.STOPPED || state == State.PREPARED) {
                pausedDuration = 0
            }
            state = State.RECORDING
            // startRecording is called on the existing audioRecord. After a pause, pause() has
            // stopped that same instance, and start starts it again.
            audioRecord?.startRecording()
            startTime = SystemClock.elapsedRealtime()
            Log.v(TAG, "AudioRecord started")
            // The previous thread has already been joined by pause or stop, so only the reference
            // is replaced here.
            recordingThread = null
            recordingThread = RecordingThread()
            recordingThread?.start()
            Log.v(TAG, "Mp3Recorder started")
        }catch (e: Exception) {
            e.printStackTrace()
        }
    }
    
    /**
     * Reads state, streams and buffers from the enclosing recorder without locking, and checks
     * state again on each pass through the loop.
     */
    inner class RecordingThread : Thread() {
        override fun run() {
            super.run()
            // start and resume set RECORDING before starting the thread. A pause or stop that
            // lands before this check makes the thread report ERROR_ILLEGAL_STATE.
            if (this@AudioRecorder.state != AudioRecorder.State.RECORDING) {
                Log.e(TAG, "Error illegal state: ${this@AudioRecorder.state}")
                postErrorMessage(ERROR_ILLEGAL_STATE)
                return
            }
            if (pcmStream == null || mp3Stream == null) {
                Log.e(TAG, "Error out put stream not ready")
                postErrorMessage(ERROR_OUTPUT_NOT_READY)
                return
            } else {
                while (this@AudioRecorder.state == AudioRecorder.State.RECORDING) {
                    // read returns the number of shorts or a negative error code, and a missing
                    // AudioRecord gives 0; anything not positive ends the loop with
                    // ERROR_READ_FAILED.
                    val bufferReadResult =
                        audioRecord?.read(pcmBuffer, 0, pcmBuffer.size) ?: 0
                    sampleCount += bufferReadResult.toLong()
                    if (bufferReadResult > 0) {
                        maxAmplitude = computeMaxAmplitude(pcmBuffer, bufferReadResult)
                        if (pcmFile != null && pcmFile!!.exists()) {
                            // Only the bufferReadResult samples that were read are converted.
                            val pcmBytes = ShortConverter.toByteArray(pcmBuffer.copyOf(bufferReadResult))
                            if (pcmBytes != null) {
                                try {
                                    pcmStream?.write(pcmBytes, 0, pcmBytes.size)
                                } catch (e: IOException) {
                                    Log.e(TAG, "Error when write sample to file: $pcmFilePath")
                                    postErrorMessage(ERROR_WRITE_FAILED)
                                }
                            }
                        }
                        // Stereo data is interleaved. Four shorts L0, R0, L1, R1 give 2 frames
                        // with left L0, L1 and right R0, R1. In mono, pcmBuffer goes in as both
                        // channels, with frames equal to the shorts read.
                        val frames = if (channelCount == 2) bufferReadResult / 2 else bufferReadResult
                        val left = if (channelCount == 2) ShortArray(frames) { pcmBuffer[it * 2] } else pcmBuffer
                        val right = if (channelCount == 2) ShortArray(frames) { pcmBuffer[it * 2 + 1] } else pcmBuffer
                        val encodedSize = encoder?.encode(
                            left, right, frames, mp3Buffer
                        ) ?: 0
                        if (encodedSize == 0) {
                            Log.e(TAG, "Not a complete frame samples to encode: skiped")
                        } else if (encodedSize < 0) {
                            Log.e(
                                TAG,
                                "Error encode PCM failed, encode size: $encodedSize read size: $bufferReadResult"
                            )
                            // Encode failures are posted only when a listener is set, and the loop
                            // continues with the next buffer.
                            if (errorListener != null) {
                                postErrorMessage(ERROR_ENCODE_FAILED)
                            }
                        } else {
                            if (mp3File != null && mp3File!!.exists()) {
                                try {
                                    mp3Stream?.write(mp3Buffer, 0, encodedSize)
                                    bytesWritten += encodedSize.toLong()
                                    // Breaking here leaves state as RECORDING; stop still accepts
                                    // that state and finishes the files.
                                    if (bytesWritten >= maxBytes) {
                                        postErrorMessage(ERROR_RECORD_STOPPED)
                                        break
                                    }
                                } catch (e: IOException) {
                                    Log.e(
                                        TAG,
                                        "Error when write sample to file: $mp3FilePath"
                                    )
                                    postErrorMessage(ERROR_WRITE_FAILED)
                                }
                            } else {
                                // If the MP3 file disappears during recording, the loop ends with
                                // ERROR_FILE_MISSING.
                                postErrorMessage(ERROR_FILE_MISSING)
                                break
                            }
                        }
                    } else {
                        Log.e(
                            TAG,
                            "Error record sample failed, read size: $bufferReadResult"
                        )
                        postErrorMessage(ERROR_READ_FAILED)
                        break
                    }
                }
                // Every path out of the loop clears the peak, so readers see 0 once recording
                // halts.
                maxAmplitude = 0
                Log.v(TAG, "RecordingThread stoped")
                return
            }
        }
    }
    
    companion object {
        private const val TAG = "AudioRecorder"
        /**
         * Synchronized lazy initialization creates one instance even when getInstance is first
         * called from several threads.
         */
        private val instance: Lazy<AudioRecorder> =
            lazy(LazyThreadSafetyMode.SYNCHRONIZED) { AudioRecorder() }
        /**
         * MSG_ERROR is the only message type the handler acts on; the ERROR_ values travel in arg1
         * and reach onError as what.
         */
        private const val MSG_ERROR = 1
        private const val ERROR_ILLEGAL_STATE = 1
        private const val ERROR_OUTPUT_NOT_READY = 2
        private const val ERROR_READ_FAILED = 3
        private const val ERROR_FLUSH_FAILED = 6
        private const val LAME_MODE = 3
        private const val ERROR_ENCODE_FAILED = 4
        private const val ERROR_WRITE_FAILED = 5
        private const val ERROR_RECORD_STOPPED = 7
        private const val ERROR_FILE_MISSING = 8
        private const val DEFAULT_CHANNEL_CONFIG = AudioFormat.CHANNEL_IN_MONO
        private const val DEFAULT_CHANNEL_COUNT = 1
        private const val DEFAULT_AUDIO_FORMAT = AudioFormat.ENCODING_PCM_16BIT
        private const val DEFAULT_SAMPLE_RATE = 44100
        private const val PCM_SUFFIX = ".pcm"
        private const val LAME_QUALITY = 3
        private const val SUFFIX_MP3 = ".mp3"
        
        fun getInstance(): AudioRecorder = instance.value
    }
}
