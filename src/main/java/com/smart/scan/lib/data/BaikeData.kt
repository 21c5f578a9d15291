/*
 * Parcelable pair of a nullable description and a nullable url, which AnimalPlant embeds as its
 * BaikeData.
 */
package com.smart.scan.lib.data

import android.os.Parcel
import android.os.Parcelable
import com.lib.base.annotation.NotProguard

@NotProguard
data class BaikeData(var desc: String? = null, var url: String? = null) : Parcelable {
    /**
     * Reads desc, then url, the same order writeToParcel writes them; swapping either side would
     * swap the two fields.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(desc)
        parcel.writeString(url)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<BaikeData> {
        override fun createFromParcel(parcel: Parcel): BaikeData {
            return BaikeData(parcel)
        }

        override fun newArray(size: Int): Array<BaikeData?> {
            return arrayOfNulls(size)
        }
    }
}
