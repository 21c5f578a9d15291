/*
 * Nullable sentence text plus non-null integer paragraph and sentence IDs.
 */
package com.smart.scan.lib.data.homework.en

import com.lib.base.annotation.NotProguard

@NotProguard
data class SentenceItem(
    var sentence: String?,
    var paraID: Int,
    var sentenceID: Int
)
