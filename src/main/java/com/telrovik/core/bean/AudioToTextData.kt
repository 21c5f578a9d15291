/*
 * Pairs full text content with an optional list of SentenceData entries.
 */
package com.telrovik.core.bean

import com.lib.base.annotation.NotProguard

@NotProguard
data class AudioToTextData(

    //完整字符
    var content: String?,
    //具体分句
    var sentences: List<SentenceData>?

)
