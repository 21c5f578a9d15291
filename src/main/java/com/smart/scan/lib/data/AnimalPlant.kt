/*
 * Holds one animal or plant recognition result as a parcelable OutputItemData: a tag, a score and
 * an optional BaikeData, with no position.
 */
package com.smart.scan.lib.data

import android.graphics.RectF
import android.os.Parcel
import android.os.Parcelable
import com.lib.base.annotation.NotProguard

@NotProguard
data class AnimalPlant(
    private val tag: String? = "",
    private val score: Float = 0f,
    private val baikeInfo: BaikeData? = null
) : OutputItemData {

    /**
     * Reads fields in exactly the order writeToParcel writes them (string, float, parcelable); any
     * mismatch would misread every later field.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readFloat(),
        parcel.readParcelable(BaikeData::class.java.classLoader)
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(tag)
        parcel.writeFloat(score)
        parcel.writeParcelable(baikeInfo, flags)
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun optName(): String {
        // A null tag, which the parcel can yield, is reported as an empty name.
        return tag ?: ""
    }

    override fun optPosition(): RectF? {
        // Always null, since this result carries no position.
        return null
    }

    override fun optScore(): Float {
        return score
    }

    override fun optBaikeInfo(): BaikeData? {
        return baikeInfo
    }

    companion object CREATOR : Parcelable.Creator<AnimalPlant> {
        override fun createFromParcel(parcel: Parcel): AnimalPlant {
            return AnimalPlant(parcel)
        }

        override fun newArray(size: Int): Array<AnimalPlant?> {
            return arrayOfNulls(size)
        }
    }
}
