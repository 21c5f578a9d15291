/*
 * Mutable holder for a named aspect's float score and integer percentage.
 */
package com.smart.scan.lib.data.homework.en

import com.lib.base.annotation.NotProguard

@NotProguard
data class Aspect(
    var name: String?,
    var score: Float,
    var percentage: Int
)
