/*
 * Wraps a File, a Uri or a list of Files in FilePickData; a Uri gets only its name, while a File
 * also gives path, size and modification time.
 */
package com.telrovik.core.func

import android.net.Uri
import com.lib.base.util.FileUtils
import java.io.File

fun File.toFilePickData() = FilePickData(
    uri = Uri.fromFile(this),
    filePath = absolutePath,
    fileName = name,
    updatedTime = this.lastModified(),
    fileSize = length()
)

fun Uri.toFilePickData() = FilePickData(uri = this, fileName = FileUtils.getFileName(this.toString()))

fun List<File>.toFilePickDataList() = this.map {
    it.toFilePickData()
}
