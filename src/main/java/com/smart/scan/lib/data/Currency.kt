/*
 * Holds one recognized currency's name, code, denomination and year, all nullable strings, and
 * exposes them through the OutputItemData accessors so CurrencyRecognizeData can list it. It is
 * Parcelable and carries no position, so optPosition is always null.
 */
package com.smart.scan.lib.data

import android.graphics.RectF
import android.os.Parcel
import android.os.Parcelable

import com.lib.base.annotation.NotProguard

@NotProguard
data class Currency(
        private var name: String? = "",
        private var code: String? = "",
        private var denomination: String? = "",
        private var year: String? = ""
) : OutputItemData {
    /**
     * Reads the four strings in the order writeToParcel writes them; any of them may come back
     * null.
     */
    constructor(parcel: Parcel) : this(
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString()) {
    }

    override fun optName(): String = name.orEmpty()

    /**
     * Joins code, denomination and year as labelled lines and skips any that are null or empty. A
     * newline goes only between present parts, so code and year alone give two lines, and no parts
     * give an empty string.
     */
    override fun optOtherInfo(): String {
        val stringBuilder = StringBuilder()
        if (!code.isNullOrEmpty()) {
            stringBuilder.append("编码：").append(code)
        }
        if (!denomination.isNullOrEmpty()) {
            if (stringBuilder.isNotEmpty()) {
                stringBuilder.append("\n")
            }
            stringBuilder.append("面值：").append(denomination)
        }
        if (!year.isNullOrEmpty()) {
            if (stringBuilder.isNotEmpty()) {
                stringBuilder.append("\n")
            }
            stringBuilder.append("年份：").append(year)
        }
        return stringBuilder.toString()
    }

    override fun optPosition(): RectF? = null

    /**
     * The score is all or nothing: 0 without a name, otherwise 100.
     */
    override fun optScore(): Float = if (name.isNullOrEmpty()) 0f else 100f

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        with(parcel) {
            writeString(name)
            writeString(code)
            writeString(denomination)
            writeString(year)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<Currency> {
        override fun createFromParcel(parcel: Parcel): Currency {
            return Currency(parcel)
        }

        override fun newArray(size: Int): Array<Currency?> {
            return arrayOfNulls(size)
        }
    }
}
