/*
 * Holds an angle, a width, a height and an optional list of Line items, and hands that list out
 * through optItemList.
 */
package com.smart.scan.lib.data

import com.lib.base.annotation.NotProguard

@NotProguard
data class TextRecognizeData(
        var angle: Int,
        var width: Int,
        var height: Int,
        var lines: MutableList<Line>? = null
) : OutputData<Line> {

    override fun optItemList(): MutableList<Line>? {
        return lines
    }
}
