/*
 * One counted object as a parcelable OutputItemData: a name, a score and an optional RectF
 * position.
 */
package com.smart.scan.lib.data

import android.graphics.RectF
import android.os.Parcel
import android.os.Parcelable
import com.lib.base.annotation.NotProguard

@NotProguard
data class Count(
    private val name: String = "",
    private val score: Float = 0f,
    private val position: RectF?
) : OutputItemData {

    /**
     * Reads fields in the order writeToParcel writes them; a null string from the parcel becomes
     * an empty name, so optName never returns null.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString() ?: "",
        parcel.readFloat(),
        parcel.readParcelable(RectF::class.java.classLoader)
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(name)
        parcel.writeFloat(score)
        parcel.writeParcelable(position, flags)
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun optName(): String {
        return name
    }

    override fun optPosition(): RectF? {
        return position
    }

    override fun optScore(): Float {
        return score
    }

    companion object CREATOR : Parcelable.Creator<Count> {
        override fun createFromParcel(parcel: Parcel): Count {
            return Count(parcel)
        }

        override fun newArray(size: Int): Array<Count?> {
            return arrayOfNulls(size)
        }
    }


}
