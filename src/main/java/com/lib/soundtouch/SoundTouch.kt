/*
 * Wraps the native soundtouch library around one native instance handle that lives from
 * construction until release. The companion loads the library when the class initializes, so the
 * constructor can log the native version and create the handle. After release, the pitch, speed
 * and tempo setters do nothing and transformFile returns -1.
 */
package com.lib.soundtouch

import android.util.Log

class SoundTouch {

    private var handle: Long? = null

    init {
        Log.d(TAG, "SoundTouch version is ${getVersionString()}")
        handle = newInstance()
    }

    /**
     * 处理音频文件
     */
    fun transformFile(srcFile: String, tarFile: String): Int =
        handle?.let { processFile(it, srcFile, tarFile) } ?: -1

    /**
     * 释放
     */
    fun release() {
        handle?.let {
            deleteInstance(it)
            // Clearing the handle makes a second release, and any later calls, do nothing instead
            // of reaching a deleted native instance.
            handle = null
        }
    }

    fun adjustPitch(semiTones: Float) {
        handle?.let { setPitchSemiTones(it, semiTones) }
    }

    fun adjustSpeed(speed: Float) {
        handle?.let { setSpeed(it, speed) }
    }

    fun adjustTempo(tempo: Float) {
        handle?.let { setTempo(it, tempo) }
    }

    private external fun setTempo(handle: Long, newTempo: Float)
    private external fun setSpeed(handle: Long, newSpeed: Float)
    private external fun setPitchSemiTones(handle: Long, newPitch: Float)
    private external fun processFile(
        handle: Long, inputFile: String, outputFile: String
    ): Int

    private external fun getErrorString(): String
    private external fun getVersionString(): String
    private external fun deleteInstance(handle: Long)
    private external fun newInstance(): Long

    companion object {
        private const val TAG = "SoundTouch"
        const val DEFAULT_FLAG = 0

        // Loads the native 'soundtouch' library.
        init {
            System.loadLibrary("soundtouch")
        }
    }
}
