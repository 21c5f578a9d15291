/*
 * Overall float score with a required category breakdown, plus a nullable comment and nullable
 * sentence comments.
 */
package com.smart.scan.lib.data.homework.en

import com.lib.base.annotation.NotProguard

@NotProguard
data class CorrectData(
    var score: Float,
    var scoreCat: ScoreCategory,
    var comment: String?,
    var sentenceComments: List<SentenceCom>?
)
