/*
 * Holds one food recognition result and exposes it through the OutputItemData getters, which turn
 * null text into empty strings. Its fields are a name, a score, calorie text and an optional
 * BaikeData. It also travels between Android components as a Parcelable.
 */
package com.smart.scan.lib.data

import android.graphics.RectF
import android.os.Parcel
import android.os.Parcelable

import com.lib.base.annotation.NotProguard

@NotProguard
data class Food(
    private var food: String? = "",
    private var score: Float = 0f,
    private var calorie: String? = "",
    private var baikeInfo: BaikeData? = null
) : OutputItemData, Parcelable {
    /**
     * Reads the fields in exactly the order writeToParcel writes them. Changing either order alone
     * would make the parcel be misread.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readFloat(),
        parcel.readString(),
        parcel.readParcelable(BaikeData::class.java.classLoader)
    )

    override fun optName(): String {
        return food ?: ""
    }

    override fun optScore(): Float {
        return score
    }

    override fun optCalorie(): String {
        return calorie ?: ""
    }

    override fun optBaikeInfo(): BaikeData? {
        return baikeInfo
    }

    /**
     * Food results carry no bounding box, so the position is always null.
     */
    override fun optPosition(): RectF? {
        return null
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(food)
        parcel.writeFloat(score)
        parcel.writeString(calorie)
        parcel.writeParcelable(baikeInfo, flags)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<Food> {
        override fun createFromParcel(parcel: Parcel): Food {
            return Food(parcel)
        }

        override fun newArray(size: Int): Array<Food?> {
            return arrayOfNulls(size)
        }
    }
}
