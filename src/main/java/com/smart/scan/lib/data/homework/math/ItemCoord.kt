/*
 * A parcelable box of four Int fields that defaults to all zeros. It is written and read in the
 * order x, y, width, height.
 */
package com.smart.scan.lib.data.homework.math

import android.os.Parcel
import android.os.Parcelable
import com.lib.base.annotation.NotProguard

/**
 * Box of one marked item in source-image pixels.
 */
@NotProguard
data class ItemCoord(var x: Int = 0, var y: Int = 0, var width: Int = 0, var height: Int = 0) : Parcelable {
    /**
     * Must read in the same order writeToParcel writes; swapping either side silently exchanges
     * values, such as width with height.
     */
    constructor(parcel: Parcel) : this(parcel.readInt(), parcel.readInt(), parcel.readInt(), parcel.readInt())

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(x)
        parcel.writeInt(y)
        parcel.writeInt(width)
        parcel.writeInt(height)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<ItemCoord> {
        override fun createFromParcel(parcel: Parcel): ItemCoord = ItemCoord(parcel)

        override fun newArray(size: Int): Array<ItemCoord?> = arrayOfNulls(size)
    }
}
