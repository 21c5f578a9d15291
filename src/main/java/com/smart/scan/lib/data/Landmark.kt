/*
 * Holds one landmark recognition result, just a tag, behind the OutputItemData getters and as a
 * single-string Parcelable.
 */
package com.smart.scan.lib.data

import android.graphics.RectF
import android.os.Parcel
import android.os.Parcelable

import com.lib.base.annotation.NotProguard

@NotProguard
data class Landmark(
    private var tag: String? = "",
) : OutputItemData, Parcelable {

    constructor(parcel: Parcel) : this(
        parcel.readString()
    )

    override fun optName(): String {
        return tag ?: ""
    }

    /**
     * No score is stored, so any non-empty tag counts as 100 and a null or empty tag counts as 0.
     * For example, the tag "" gives 0F.
     */
    override fun optScore(): Float {
        return if (tag.isNullOrEmpty().not()) 100F else 0F
    }

    /**
     * Always null, because no position is stored.
     */
    override fun optPosition(): RectF? {
        return null
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(tag)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<Landmark> {
        override fun createFromParcel(parcel: Parcel): Landmark {
            return Landmark(parcel)
        }

        override fun newArray(size: Int): Array<Landmark?> {
            return arrayOfNulls(size)
        }
    }
}
