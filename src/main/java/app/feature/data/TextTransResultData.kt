package app.feature.data

import com.telrovik.core.bean.Language

/**
 * Different language text translation result data
 */
data class TextTransResultData(
    /**
     * Text translation result
     */
    var transText: String? = null,
    /**
     * Source language, detect language or source language
     */
    var srcLang: Language? = null,
    /**
     * Target language
     */
    var tarLang: Language? = null
)
