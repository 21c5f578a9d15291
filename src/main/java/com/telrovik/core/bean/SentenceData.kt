package com.telrovik.core.bean

import asr.NuiTextInfo
import com.lib.base.annotation.NotProguard

@NotProguard
data class SentenceData(
    var text: String? = null,
    var beginTime: Long = 0,
    var endTime: Long = 0
) {

    /**
     * A null text counts as length zero instead of throwing.
     */
    val textLength: Int
        get() = if (text == null) 0 else text!!.length

    /**
     * Returns a new NuiTextInfo on each call; endTime is not carried over.
     */
    fun toNuiTextInfo(): NuiTextInfo {
        // Only text and begin time are set; the remaining fields keep their defaults.
        return NuiTextInfo(resultText = this.text, beginTimeMs = this.beginTime)
    }
}
