/*
 * Holds one recognized text line: its text, score, type, corner coordinates, direction, angle and
 * handwriting flag, exposed through the OutputItemData accessors. writeToParcel and the Parcel
 * constructor must keep the same field order, and CREATOR rebuilds instances from a Parcel. equals
 * and hashCode are written out so that the position array is compared by content.
 */
package com.smart.scan.lib.data

import android.graphics.RectF
import android.os.Parcel
import android.os.Parcelable
import com.lib.base.annotation.NotProguard

/**
 * 关键行识别数据结构
 */
@NotProguard
data class Line(
    private var text: String?,
    private var score: Float = 0F,
    private var type: String = "",
    private var position: FloatArray?,
    private var direction: Int,
    private var angle: Int,
    private var handwritten: Int
) : OutputItemData {
    companion object {
        @JvmField
        val CREATOR = LineCreator()
    }

    /**
     * Reads fields in the order writeToParcel writes them. A null text or type comes back as an
     * empty string, so null text does not survive a round trip.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString() ?: "",
        parcel.readFloat(),
        parcel.readString() ?: "",
        parcel.createFloatArray(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readInt()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(text)
        parcel.writeFloat(score)
        parcel.writeString(type)
        parcel.writeFloatArray(position)
        parcel.writeInt(direction)
        parcel.writeInt(angle)
        parcel.writeInt(handwritten)
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun optName(): String? {
        return text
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
        // Accepts only an 8-value array and builds the box from values 0, 1, 2 and 5. For example,
        // [10, 20, 110, 20, 110, 60, 10, 60] gives left 10, top 20, right 110, bottom 60. A null
        // array or any other length gives null.
        return position?.takeIf {
            it.size == 8
        }?.let {
            RectF(it[0], it[1], it[2], it[5])
        }
    }

    override fun optScore(): Float {
        return score
    }

    class LineCreator() : Parcelable.Creator<Line> {
        override fun createFromParcel(parcel: Parcel): Line {
            return Line(parcel)
        }

        override fun newArray(size: Int): Array<Line?> {
            return arrayOfNulls(size)
        }
    }

    /**
     * Positions are compared with contentEquals, because the generated data class equality would
     * compare the array by reference.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as Line

        if (text != other.text) return false
        if (score != other.score) return false
        if (type != other.type) return false
        if (position != null) {
            if (other.position == null) return false
            if (!position.contentEquals(other.position)) return false
        } else if (other.position != null) return false
        if (direction != other.direction) return false
        if (angle != other.angle) return false
        if (handwritten != other.handwritten) return false

        return true
    }

    /**
     * Combines the same fields as equals, using contentHashCode for position so that equal lines
     * hash alike.
     */
    override fun hashCode(): Int {
        var result = text?.hashCode() ?: 0
        result = 31 * result + score.hashCode()
        result = 31 * result + type.hashCode()
        result = 31 * result + (position?.contentHashCode() ?: 0)
        result = 31 * result + direction
        result = 31 * result + angle
        result = 31 * result + handwritten
        return result
    }
}
