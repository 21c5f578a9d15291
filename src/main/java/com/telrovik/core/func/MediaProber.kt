/*
 * Fills an AudioInfo from the MediaFormat of a file's first track. Any field it cannot read keeps
 * its default of -1, and if the file cannot be opened at all, nothing is changed.
 */
package com.telrovik.core.func

import android.media.MediaExtractor
import android.media.MediaFormat
import com.lib.base.log.AppLogger

class MediaProber {

    companion object{

        /**
         * Reads only track 0. The extractor is released in finally, and any Throwable, including a
         * bad path, yields null.
         */
        private fun extractFormat(audioPath: String): MediaFormat? {
            try {
                val mediaExtractor = MediaExtractor()
                try {
                    mediaExtractor.setDataSource(audioPath)
                    return mediaExtractor.getTrackFormat(0)
                } finally {
                    mediaExtractor.release()
                }
            } catch (e: Throwable) {
                e.printStackTrace()
            }
            return null
        }

        fun readAudioInfo(audioPath: String, info: AudioInfo) {
            val mediaFormat = extractFormat(audioPath) ?: return
            // Each key has its own try, so a missing key leaves only that field at -1. The
            // duration is in microseconds and is divided down to milliseconds, e.g. 183500000
            // becomes 183500.
            try {
                info.duration = mediaFormat.getLong(MediaFormat.KEY_DURATION) / 1000
            } catch (e: Exception) {
                e.printStackTrace()
            }
            try {
                info.bitRate = mediaFormat.getInteger(MediaFormat.KEY_BIT_RATE)
            } catch (e: Exception) {
                e.printStackTrace()
            }
            try {
                info.sampleRate = mediaFormat.getInteger(MediaFormat.KEY_SAMPLE_RATE)
            } catch (e: Exception) {
                e.printStackTrace()
            }
            try {
                info.channelCount = mediaFormat.getInteger(MediaFormat.KEY_CHANNEL_COUNT)
            } catch (e: Exception) {
                e.printStackTrace()
            }
            AppLogger.debugFormat("AudioFunction", "getAudioInfo: path=" + audioPath + ", " + info)
        }
    }
}
