package com.telrovik.core.bean

import com.lib.base.annotation.NotProguard

/**
 * **************************************
 * Description: 文本转换请求参数
 * **************************************
 */
@NotProguard
data class TextTransRequestData(
    var text: String,
    var sourceLanguage: String?,
    var targetLanguage: String?
)
