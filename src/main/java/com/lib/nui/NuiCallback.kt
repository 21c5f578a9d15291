package com.lib.nui

import asr.AsrResultData
import com.lib.nui.constant.NuiAudioState

/**
 * NUI Dialog SDK 回调统一接口
 */
interface NuiCallback {
    // 音频 RMS 变化事件回调
    fun onNuiAudioRMSChanged(rms: Float) {}
    // 音频状态变化事件回调
    fun onNuiAudioStateChanged(@NuiAudioState state: Int)
    // NUI 内部事件回调
    fun onNuiEventCallback(event: String, resultCode: Int, asrResult: AsrResultData?)
    // 当前事件需要用户提供音频数据，在返回 len 长度的音频数据队列
    fun onNuiNeedAudioData(buffer: ByteArray, len: Int): Int
    // 声纹事件回调
    fun onNuiVprEventCallback(event: String) {}
}
