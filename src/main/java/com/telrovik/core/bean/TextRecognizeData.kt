/*
 * Holds recognized lines together with angle and size, and joins the lines' texts with newlines.
 */
package com.telrovik.core.bean

import com.lib.base.annotation.NotProguard

@NotProguard
data class TextRecognizeData(
    var angle: Int,
    var width: Int,
    var height: Int,
    var lines: MutableList<Line>? = null
) {

    fun optItemList(): MutableList<Line>? {
        return lines
    }

    fun getText(): String {
        val itemList = optItemList()
        if (itemList.isNullOrEmpty()) {
            return ""
        }
        val builder = StringBuilder()
        itemList.forEach { item ->
            if (builder.isNotEmpty()) {
                builder.append("\n")
            }
            builder.append(item.text ?: "")
        }
        return builder.toString()
    }
}
