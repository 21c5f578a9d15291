package app.feature.data

import com.telrovik.core.bean.Language

/**
 * 音频转文本结果
 */
data class AudioTransResultData(
    var text: String?,
    var transText: String?,
    var srcLang: Language?,
    var tarLang: Language?,
)
