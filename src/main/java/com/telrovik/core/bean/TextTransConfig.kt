package com.telrovik.core.bean

import com.lib.base.annotation.NotProguard

/**
 * **************************************
 * Description: 文本翻译配置
 * **************************************
 */
@NotProguard
data class TextTransConfig(var languages: List<InputLanguage>?)
