/*
 * Null-tolerant String conversions and truncation, plus helpers that widen Float and Long to
 * Double by way of their decimal text.
 */
package com.lib.base.util.ktx

/**
 * Extension-functions for String? with null acceptable
 */
fun String?.toBooleanOrDefault(def: Boolean = false): Boolean = this?.toBoolean() ?: def

fun String?.toLongOrDefault(def: Long = 0L): Long = this?.toLongOrNull() ?: def

fun String?.truncate(maxLength: Int): String? {
    if (this == null) {
        return null
    }
    return if (this.isEmpty() || this.length <= maxLength) {
        this
    } else {
        this.substring(0, maxLength)
    }
}

/**
 * Going through toString keeps the short decimal form, e.g. 0.1f gives 0.1 rather than
 * 0.10000000149011612.
 */
fun Float.floatToDouble() = this.toString().toDouble()

fun Long.longToDouble() = this.toString().toDouble()
