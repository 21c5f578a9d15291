/*
 * Holds one file conversion pairing: accepted source extensions, a target extension, display names
 * for both formats and an icon resource id for each. It is Parcelable, so the secondary
 * constructor and writeToParcel must handle the same fields in the same order. Because a data
 * class compares array properties by reference, equals and hashCode are written by hand so that
 * two instances with equal extension lists match.
 */
package com.telrovik.core.func

import android.os.Parcel
import android.os.Parcelable
import com.lib.base.annotation.NotProguard

@NotProguard
data class FileFormatData(
    var srcExts: Array<String>? = null,
    var srcFormatName: String? = "",
    var tarExt: String? = "",
    var tarFormatName: String? = "",
    var srcIconResId: Int = 0,
    var tarIconResId: Int = 0
) :
    Parcelable {
    companion object CREATOR : Parcelable.Creator<FileFormatData> {
        override fun createFromParcel(parcel: Parcel): FileFormatData {
            return FileFormatData(parcel)
        }

        override fun newArray(size: Int): Array<FileFormatData?> {
            return arrayOfNulls(size)
        }
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them: string array, three strings,
     * then two ints. Reordering either side shifts every later value on unparcelling.
     */
    constructor(parcel: Parcel) : this(
        parcel.createStringArray(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readInt(),
        parcel.readInt()
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeStringArray(srcExts)
        parcel.writeString(srcFormatName)
        parcel.writeString(tarExt)
        parcel.writeString(tarFormatName)
        parcel.writeInt(srcIconResId)
        parcel.writeInt(tarIconResId)
    }

    /**
     * Returns 0 because none of the fields is a file descriptor.
     */
    override fun describeContents(): Int {
        return 0
    }

    // srcExts is compared by content, not by reference
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as FileFormatData

        // A null srcExts equals only another null srcExts. If both are null, the check falls
        // through to the scalar fields.
        if (srcExts != null) {
            if (other.srcExts == null) return false
            if (!srcExts.contentEquals(other.srcExts)) return false
        } else if (other.srcExts != null) return false
        if (srcFormatName != other.srcFormatName) return false
        if (tarExt != other.tarExt) return false
        if (tarFormatName != other.tarFormatName) return false
        if (srcIconResId != other.srcIconResId) return false
        return tarIconResId == other.tarIconResId
    }

    override fun hashCode(): Int {
        // contentHashCode keeps hashing consistent with equals, so arrays with the same elements
        // give the same hash; a null array adds 0. Each later field is folded in as 31 * result +
        // hash.
        var result = srcExts?.contentHashCode() ?: 0
        result = 31 * result + (srcFormatName?.hashCode() ?: 0)
        result = 31 * result + (tarExt?.hashCode() ?: 0)
        result = 31 * result + (tarFormatName?.hashCode() ?: 0)
        result = 31 * result + srcIconResId
        result = 31 * result + tarIconResId
        return result
    }
}
