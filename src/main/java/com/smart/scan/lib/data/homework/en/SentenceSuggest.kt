package com.smart.scan.lib.data.homework.en

import com.lib.base.annotation.NotProguard

/**
 * One suggestion for a sentence of the composition.
 */
@NotProguard
data class SentenceSuggest(
    var message: String?
)
