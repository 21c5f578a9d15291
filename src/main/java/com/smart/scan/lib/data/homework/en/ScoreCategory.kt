/*
 * Groups four nullable Aspect entries with a total score; percentage here is a Float, while
 * Aspect's is an Int.
 */
package com.smart.scan.lib.data.homework.en

import com.lib.base.annotation.NotProguard

@NotProguard
data class ScoreCategory(
    var words: Aspect?,
    var sentences: Aspect?,
    var structure: Aspect?,
    var content: Aspect?,
    var score: Float,
    var percentage: Float
)
