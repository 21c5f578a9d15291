/*
 * Holds one fruit recognition result, a name and a score, behind the OutputItemData getters and as
 * a Parcelable. It has no calorie or BaikeData fields.
 */
package com.smart.scan.lib.data

import android.graphics.RectF
import android.os.Parcel
import android.os.Parcelable

import com.lib.base.annotation.NotProguard

@NotProguard
data class Fruit(
    private var fruit: String? = "",
    private var score: Float = 0f,
) : OutputItemData, Parcelable {
    /**
     * Must read the string and then the float, matching the order in writeToParcel.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readFloat()
    )

    override fun optName(): String {
        return fruit ?: ""
    }

    override fun optScore(): Float {
        return score
    }

    /**
     * No bounding box is kept, so this is always null.
     */
    override fun optPosition(): RectF? {
        return null
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(fruit)
        parcel.writeFloat(score)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<Fruit> {
        override fun createFromParcel(parcel: Parcel): Fruit {
            return Fruit(parcel)
        }

        override fun newArray(size: Int): Array<Fruit?> {
            return arrayOfNulls(size)
        }
    }
}
