/*
 * Pairs one sentence with its list of suggestions; either may be null.
 */
package com.smart.scan.lib.data.homework.en

import com.lib.base.annotation.NotProguard

@NotProguard
data class SentenceCom(
    var sentence: SentenceItem?,
    var suggestions: List<SentenceSuggest>?
)
