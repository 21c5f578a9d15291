/*
 * Kotlin side of a native LAME MP3 encoder loaded from the mp3lame library. The six fields hold
 * the encoder settings, with defaults of one channel, 44100 Hz in and out, bitrate 64 and quality
 * 0. The setters only change these fields and init passes them to native code, so a change takes
 * effect at the next init. After init, encode is called per PCM block, flush drains what remains,
 * close releases the encoder, and writeVbrHeader writes the header for a file path.
 */
package com.lib.lame

import android.util.Log

class Mp3lame {

    private var mChannelCount = 1
    private var mInSampleRate = 44100
    private var mOutSampleRate = 44100
    private var mOutBitRate = 64
    private var mOutMode = 3  // 单声道 3 / 立体声 0
    private var mQuality = 0

    // 获取默认参数
    fun getInSampleRate() = mInSampleRate
    fun getOutSampleRate() = mOutSampleRate
    fun getOutBitRate() = mOutBitRate
    fun getOutMode() = mOutMode
    fun getQuality() = mQuality
    fun getChannelCount() = mChannelCount

    fun setInSampleRate(sampleRate: Int) {
        mInSampleRate = sampleRate
    }

    fun setOutSampleRate(sampleRate: Int) {
        mOutSampleRate = sampleRate
    }

    fun setOutBitRate(bitRate: Int) {
        mOutBitRate = bitRate
    }

    fun setOutMode(mode: Int) {
        mOutMode = mode
    }

    fun setQuality(quality: Int) {
        mQuality = quality
    }

    fun setChannelCount(channelCount: Int) {
        mChannelCount = channelCount
    }


    private external fun lameInit(channelCount: Int, inSampleRate: Int, outSampleRate: Int, outBitRate: Int, outMode: Int, quality: Int)
    private external fun lameEncode(bufferLeft: ShortArray, bufferRight: ShortArray, samples: Int, mp3buf: ByteArray): Int
    private external fun lameFlush(mp3buf: ByteArray): Int
    private external fun lameClose()
    private external fun lameWriteVbrHeader(sourcePath: String)


    fun init() {
        Log.d("Mp3lame", "init: mChannelCount=" + mChannelCount +", mInSampleRate=" + mInSampleRate
                + ", mOutSampleRate=" + mOutSampleRate + ", mOutBitRate=" + mOutBitRate + ", mOutMode=" + mOutMode + ", mQuality=" + mQuality)
        lameInit(mChannelCount, mInSampleRate, mOutSampleRate, mOutBitRate, mOutMode, mQuality)
    }

    /**
     * 编码 PCM 数据为 MP3 格式
     */
    fun encode(bufferLeft: ShortArray, bufferRight: ShortArray, samples: Int, mp3buf: ByteArray, ): Int {
        // Both channel buffers are passed as given along with the sample count, and the native
        // result is returned unchanged for the caller to interpret.
        return lameEncode(bufferLeft, bufferRight, samples, mp3buf)
    }

    /**
     * 刷新编码器缓冲，输出剩余的 MP3 数据
     */
    fun flush(mp3buf: ByteArray): Int {
        return lameFlush(mp3buf)
    }

    /**
     * 关闭 LAME 编码器，释放资源
     */
    fun close() {
        lameClose()
    }

    /**
     * 写入 MP3 文件的 VBR 标头
     */
    fun writeVbrHeader(sourcePath: String) {
        lameWriteVbrHeader(sourcePath)
    }

    companion object {
        /**
         * Runs once when the class is first used, so the native library is loaded before any
         * external method can be called.
         */
        init {
            // 加载 c/c++ 编译链接库
            System.loadLibrary("mp3lame")
        }

        /**
         * Equals the default of both sample-rate fields; the class itself does not read it.
         */
        const val DEFAULT_SAMPLE_RATE = 44100
    }

}
