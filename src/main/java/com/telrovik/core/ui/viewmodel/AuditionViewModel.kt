/*
 * Plays audition clips for a voice through the inherited player. It remembers which voice is being
 * auditioned, so a repeat request resumes that clip instead of preparing it again.
 */
package com.telrovik.core.ui.viewmodel

import com.lib.base.compat.ToastCompat
import com.telrovik.R
import com.telrovik.core.bean.Anchormen

/**
 * 试听功能视图模型
 */
open class AuditionViewModel : PlayerViewModel() {

    /** 当前正在试听的音色  */
    var auditionAnchormen: Anchormen? = null
        private set

    /**
     * 播放试听音频
     */
    fun playAudition(anchormen: Anchormen) {
        // A voice with no audition clip is refused before any playback state changes.
        if (anchormen.audition.isNullOrEmpty()) {
            ToastCompat.showShortToast(R.string.tip_no_audition)
            return
        }

        // 检查是否为重复试听
        if (anchormen.id == auditionAnchormen?.id) {
            // 检查播放状态，未播放
            if (!isPlaying()) {
                // 设置播放属性
                autoPlay = true
                resetOnStop = false

                // 恢复音频播放
                play()
            }
            // A repeat request for the same voice ends here. It resumes only when playback is
            // paused, and the clip is never prepared again.
            return
        }

        // 检查是否有正在试听
        if (isPlaying()) {
            stop() // 停止当前播放的内容
        }

        // The voice is recorded before prepare so that a later tap on it is matched by id.
        auditionAnchormen = anchormen
        // 设置播放属性
        autoPlay = true
        resetOnStop = false
        // 开始新的试听
        prepare(anchormen.audition!!)
    }

    /**
     * 清除试听信息并停止播放
     */
    fun clearAudition() {
        auditionAnchormen = null
        stop() // 停止播放
    }
}
