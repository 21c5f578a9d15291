/*
 * All six fields are non-null constructor parameters with no defaults, so each must be supplied.
 */
package com.telrovik.core.bean

import com.lib.base.annotation.NotProguard

@NotProguard
data class TextToAudioRequestData(
    var text: String,
    var anchorman: String,
    var volume: Int,
    var speechRate: Int,
    var pitchRate: Int,
    var audition: Boolean
)
