/*
 * Describes a file the user picked: an optional content Uri, a path, a name, a size and a
 * modification time. It travels between components as a Parcelable. Its helpers derive display
 * values from it: the extension, a formatted size and a formatted time. getPathOrUri prefers the
 * Uri's string over filePath, so every extension lookup uses the Uri whenever one is set.
 */
package com.telrovik.core.func

import android.net.Uri
import android.os.Parcel
import android.os.Parcelable
import android.util.Log
import com.lib.base.annotation.NotProguard
import com.lib.base.util.DateUtils
import com.lib.base.util.FileTypes
import com.lib.base.util.FileUtils

@NotProguard
data class FilePickData(
    var uri: Uri? = null,
    var filePath: String? = "",
    var fileName: String? = "",
    var fileSize: Long = 0,
    var updatedTime: Long = 0
) :
    Parcelable {

    /**
     * Reads values in the same order writeToParcel writes them. The Uri is read with Uri's own
     * class loader.
     */
    constructor(parcel: Parcel) : this(
        parcel.readParcelable(Uri::class.java.classLoader),
        parcel.readString(),
        parcel.readString(),
        parcel.readLong(),
        parcel.readLong()
    ) {
    }

    companion object CREATOR : Parcelable.Creator<FilePickData> {
        override fun createFromParcel(parcel: Parcel): FilePickData {
            return FilePickData(parcel)
        }

        override fun newArray(size: Int): Array<FilePickData?> {
            return arrayOfNulls(size)
        }
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeParcelable(uri, flags)
        parcel.writeString(filePath)
        parcel.writeString(fileName)
        parcel.writeLong(fileSize)
        parcel.writeLong(updatedTime)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * If filePath is non-empty, the extension is taken from the name first and the MIME type is
     * the fallback. Otherwise the MIME type comes first and the name is the fallback. For example,
     * with no Uri and filePath "docs/a.pdf", the name-based lookup runs on that path.
     */
    fun getFileExt(): String {
        var value = ""
        if (!filePath.isNullOrEmpty()) {
            value = FileUtils.getFileExtension(getPathOrUri())
            if (value.isEmpty()) {
                value = FileTypes.getExtensionFromMimeType(FileUtils.getMimeType(getPathOrUri()))
            }
        } else {
            value = FileTypes.getExtensionFromMimeType(FileUtils.getMimeType(getPathOrUri()))
            if (value.isNullOrEmpty()) {
                value = FileUtils.getFileExtension(getPathOrUri())
            }
        }
        Log.d("FilePickData", "getFileExt: $value")
        return value
    }

    fun getFormattedFileSize(): String {
        return FileUtils.formatFileSize(fileSize, 3)
    }

    fun getFormattedUpdatedTime(): String {
        return DateUtils.formatDateTime(updatedTime, "yyyy-MM-dd HH:mm")
    }

    /**
     * Returns the Uri string if a Uri is set, otherwise filePath. This is null only when both are
     * null.
     */
    fun getPathOrUri(): String? = uri?.toString() ?: filePath
}
