/*
 * Collects each HiChar's char, in list order, into a String or CharArray; a null list yields an
 * empty result.
 */
package com.telrovik.core.ui.widget

internal fun List<HiChar>?.toStringOfChars(): String = StringBuilder().apply {
    this@toStringOfChars?.forEach {
        append(it.char)
    }
}.toString()

internal fun List<HiChar>?.toCharArray(): CharArray = this?.map { it.char }?.toCharArray() ?: charArrayOf()
