/*
 * Describes one cropped image from a file scan: its cropped size, image string, angle and an
 * optional float array of corner coordinates. equals, hashCode and toString are written by hand
 * because data-class defaults treat arrays by reference; here position is compared, hashed and
 * printed by content. The Parcel constructor reads the fields in exactly the order writeToParcel
 * writes them.
 */
package com.smart.scan.lib.data

import android.graphics.RectF
import android.os.Parcel
import android.os.Parcelable

import com.lib.base.annotation.NotProguard

@NotProguard
data class FileScanImage(
        private var croppedWidth: Int,
        private var croppedHeight: Int,
        private var image: String = "",
        private var angle: Int,
        private var position: FloatArray?
) : OutputItemData {
    /**
     * A null image string is read back as empty to keep the field non-null, while a null position
     * array stays null.
     */
    constructor(parcel: Parcel) : this(
            parcel.readInt(),
            parcel.readInt(),
            parcel.readString() ?: "",
            parcel.readInt(),
            parcel.createFloatArray())

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as FileScanImage

        if (croppedWidth != other.croppedWidth) return false
        if (croppedHeight != other.croppedHeight) return false
        if (image != other.image) return false
        if (angle != other.angle) return false
        // Two null arrays count as equal; a null and a non-null array never do.
        if (position != null) {
            if (other.position == null) return false
            if (!position.contentEquals(other.position)) return false
        } else if (other.position != null) return false

        return true
    }

    override fun hashCode(): Int {
        var result = croppedWidth
        result = 31 * result + croppedHeight
        result = 31 * result + image.hashCode()
        result = 31 * result + angle
        // A null position hashes to 0, matching the null case in equals.
        result = 31 * result + (position?.contentHashCode() ?: 0)
        return result
    }

    override fun optName(): String = image

    override fun optScore(): Float = 100f

    // position holds four corner points as x/y pairs
    override fun optPosition(): RectF? = if (position == null || position!!.size != 8) null
    else RectF(
            position!![0],
            position!![1],
            position!![2],
            position!![5]
    )

    override fun toString(): String {
        return "FileScanImage(croppedWidth=$croppedWidth, croppedHeight=$croppedHeight, image=$image, angle=$angle, position=${position.contentToString()})"
    }

    /**
     * The field order here must match the Parcel constructor; changing one without the other
     * misreads every later field.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        with(parcel) {
            writeInt(croppedWidth)
            writeInt(croppedHeight)
            writeString(image)
            writeInt(angle)
            writeFloatArray(position)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<FileScanImage> {
        override fun createFromParcel(parcel: Parcel): FileScanImage {
            return FileScanImage(parcel)
        }

        override fun newArray(size: Int): Array<FileScanImage?> {
            return arrayOfNulls(size)
        }
    }
}
