/*
 * Holds a mutable character together with its sentence number and start time.
 */
package com.telrovik.core.ui.widget

data class HiChar(
    var char: Char,
    var sentence: Int,
    var startTime: Long,
)
