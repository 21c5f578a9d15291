package com.telrovik.core.func

/**
 * -1 means not read.
 */
class AudioInfo {

    // Duration of audio in ms
    var duration: Long = -1

    // Bitrate, 比特率是指每秒传送的比特(bit)数，例如：320kbps, 128kbps等
    var bitRate = -1

    // Sample rate
    var sampleRate = -1

    // Channel count
    var channelCount = -1

    override fun toString(): String {
        return "AudioInfo(duration=$duration, bitRate=$bitRate, sampleRate=$sampleRate, channelCount=$channelCount)"
    }


}
