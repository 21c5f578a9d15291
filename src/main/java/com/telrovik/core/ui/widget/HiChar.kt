package com.telrovik.core.ui.widget

/**
 * One character with the sentence index and begin time it belongs to.
 */
data class HiChar(
    var c: Char,
    var sentenceIndex: Int,
    var beginTime: Long,
)
