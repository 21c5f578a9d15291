/*
 * Wraps a nullable list of integers; data class equality compares the list contents.
 */
package com.smart.scan.lib.data.homework.en

import com.lib.base.annotation.NotProguard

@NotProguard
data class ErrorCoordinate(
    var coordinate: List<Int>?
)
