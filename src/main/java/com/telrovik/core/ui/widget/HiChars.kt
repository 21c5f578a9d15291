package com.telrovik.core.ui.widget

/**
 * A null list gives an empty string.
 */
internal fun List<HiChar>?.toStringOfChars(): String = StringBuilder().apply {
    this@toStringOfChars?.forEach {
        append(it.c)
    }
}.toString()

/**
 * A null list gives an empty array.
 */
internal fun List<HiChar>?.toCharArray(): CharArray = this?.map { it.c }?.toCharArray() ?: charArrayOf()
