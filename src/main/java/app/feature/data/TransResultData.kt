package app.feature.data

import asr.NuiTextInfo
import com.telrovik.core.bean.Language

/**
 * Record translate text result data
 */
data class TransResultData(
    /**
     * Original sentence list
     */
    var textList: MutableList<NuiTextInfo>?,
    /**
     * Text translation result
     */
    var transText: String?,
    /**
     * Source language, detect language or source language
     */
    var srcLang: Language?,
    /**
     * Target language
     */
    var tarLang: Language?
)
