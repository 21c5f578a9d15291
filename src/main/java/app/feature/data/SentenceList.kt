/*
 * Converts recognition results to sentence data and back, and joins sentence text. joinText gives
 * an empty string for null or empty input and skips empty texts, with no separator. toSentenceList
 * keeps each text and begin time but returns null on empty input, while toNuiTextInfoList returns
 * an empty list.
 */
package app.feature.data

import asr.NuiTextInfo
import com.telrovik.core.bean.SentenceData

fun List<SentenceData>?.joinText(): String {
    if (this.isNullOrEmpty()) {
        return ""
    }
    val sb = StringBuilder()
    for (s in this) {
        if (!s.text.isNullOrEmpty()) {
            sb.append(s.text)
        }
    }
    return sb.toString()
}

/**
 * Convert [NuiTextInfo] list to business sentence list.
 */
fun List<NuiTextInfo>?.toSentenceList(): List<SentenceData>? {
    if (this.isNullOrEmpty()) {
        return null
    }
    val ret = ArrayList<SentenceData>()
    for (info in this) {
        ret.add(SentenceData(info.resultText, info.beginTimeMs))
    }
    return ret
}

/**
 * Convert business sentence list back to [NuiTextInfo] list.
 */
fun List<SentenceData>?.toNuiTextInfoList(): MutableList<NuiTextInfo> {
    if (this.isNullOrEmpty()) {
        return ArrayList()
    }
    val ret = ArrayList<NuiTextInfo>()
    for (data in this) {
        ret.add(data.toNuiTextInfo())
    }
    return ret
}
