/*
 * Holds one logo recognition result, a name and a score, which are written to and read from a
 * Parcel in that order and exposed through OutputItemData. It has no position box.
 */
package com.smart.scan.lib.data

import android.graphics.RectF
import android.os.Parcel
import android.os.Parcelable
import com.lib.base.annotation.NotProguard

/**
 * logo识别数据结构
 */
@NotProguard
data class Logo(
    private var logo: String? = "",
    private var score: Float = 0F
) : OutputItemData {
    companion object {
        @JvmField
        val CREATOR = LogoCreator()
    }

    /**
     * Field order must match writeToParcel. A null name is read back as null, and only optName
     * turns it into an empty string.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readFloat()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(logo)
        parcel.writeFloat(score)
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun optName(): String {
        return logo ?: ""
    }


    override fun optType(): String {
        return super.optType()
    }

    override fun optCalorie(): String {
        return super.optCalorie()
    }

    override fun optBaikeInfo(): BaikeData? {
        return super.optBaikeInfo()
    }

    override fun optOtherInfo(): String? {
        return super.optOtherInfo()
    }

    override fun optPosition(): RectF? {
        //logo识别没有返回位置框
        return null
    }

    override fun optScore(): Float {
        return score
    }

    class LogoCreator() : Parcelable.Creator<Logo> {
        override fun createFromParcel(parcel: Parcel): Logo {
            return Logo(parcel)
        }

        override fun newArray(size: Int): Array<Logo?> {
            return arrayOfNulls(size)
        }
    }

}
