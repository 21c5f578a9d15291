/*
 * A parcelable graded mark that also serves as OutputItemData. The mark text is its name, its
 * ItemCoord becomes a RectF position, and its score is fixed.
 */
package com.smart.scan.lib.data.homework.math

import android.graphics.RectF
import android.os.Parcel
import android.os.Parcelable
import com.lib.base.annotation.NotProguard
import com.smart.scan.lib.data.OutputItemData

/**
 * One graded answer: item is the mark (YES, NO or EMPTY), itemCoord where it sits.
 */
@NotProguard
data class Item(
    var item: String? = "",
    var itemCoord: ItemCoord? = null
) : OutputItemData {
    /**
     * Reads fields in the order writeToParcel writes them; changing one order without the other
     * mixes up the fields.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readParcelable(ItemCoord::class.java.classLoader)
    )

    override fun optName(): String = item ?: ""

    /**
     * Turns the box into edges: x=10, y=20, width=30, height=40 gives left 10, top 20, right 40,
     * bottom 60. With no coord, the position is null.
     */
    override fun optPosition(): RectF? = itemCoord?.let {
        RectF(it.x.toFloat(), it.y.toFloat(), (it.x + it.width).toFloat(), (it.y + it.height).toFloat())
    }

    /**
     * Every item reports 100, whatever its mark.
     */
    override fun optScore(): Float = 100f

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(item)
        parcel.writeParcelable(itemCoord, flags)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<Item> {
        override fun createFromParcel(parcel: Parcel): Item = Item(parcel)

        override fun newArray(size: Int): Array<Item?> = arrayOfNulls(size)
    }
}
