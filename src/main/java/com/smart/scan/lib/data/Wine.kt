/*
 * Carries one wine's name and five descriptive fields as an OutputItemData item, with hand-written
 * Parcelable support. The secondary constructor and writeToParcel must use the same field order,
 * from name to desc, or values land in the wrong fields. optOtherInfo joins the non-empty fields
 * into labelled lines.
 */
package com.smart.scan.lib.data

import android.graphics.RectF
import android.os.Parcel
import android.os.Parcelable

import com.lib.base.annotation.NotProguard

@NotProguard
data class Wine(
        private var name: String? = "",
        private var country: String? = "",
        private var region: String? = "",
        private var winery: String? = "",
        private var grape: String? = "",
        private var desc: String? = ""
) : OutputItemData {

    /**
     * Reads the six strings in writeToParcel's order. A null that was written comes back as null,
     * and the getters treat it like empty.
     */
    constructor(parcel: Parcel) : this(
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString()
    )

    override fun optName(): String = name ?: ""

    override fun optPosition(): RectF? = null

    /**
     * The score is all or nothing: 100 when a name is present, 0 when it is null or empty.
     */
    override fun optScore(): Float = if (name.isNullOrEmpty()) 0f else 100f

    override fun optOtherInfo(): String {
        return buildString {
            if (!country.isNullOrEmpty()) {
                append("国家：")
                append(country)
            }
            if (!region.isNullOrEmpty()) {
                // A newline is added only when text already exists, so with only region and grape
                // set the result is two lines with no stray break.
                if (isNotEmpty()) append("\n")
                append("产区：")
                append(region)
            }
            if (!winery.isNullOrEmpty()) {
                if (isNotEmpty()) append("\n")
                append("酒庄：")
                append(winery)
            }
            if (!grape.isNullOrEmpty()) {
                if (isNotEmpty()) append("\n")
                append("葡萄品种：")
                append(grape)
            }
            if (!desc.isNullOrEmpty()) {
                if (isNotEmpty()) append("\n")
                append("酒品描述：")
                append(desc)
            }
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(name)
        parcel.writeString(country)
        parcel.writeString(region)
        parcel.writeString(winery)
        parcel.writeString(grape)
        parcel.writeString(desc)
    }

    companion object CREATOR : Parcelable.Creator<Wine> {
        override fun createFromParcel(parcel: Parcel): Wine {
            return Wine(parcel)
        }

        override fun newArray(size: Int): Array<Wine?> {
            return arrayOfNulls(size)
        }
    }
}
