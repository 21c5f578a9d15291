/*
 * Each save creates a new file with a unique name under the cache folder's scan directory through
 * File.createTempFile, so no save overwrites an earlier one.
 */
package com.smart.scan.lib.utils

import android.content.Context
import android.graphics.Bitmap
import java.io.File

/**
 * Writes scan inputs held in memory to files in the app's cache folder and returns their paths.
 */
object TempFileUtils {

    fun saveBytes(context: Context, bytes: ByteArray, extension: String?): String {
        val ext = extension.orEmpty()
        // Adds the dot when it is missing, so "png" and ".png" both give ".png"; a null or empty
        // extension gives a file with no extension.
        val file = newFile(context, if (ext.isEmpty() || ext.startsWith(".")) ext else ".$ext")
        file.writeBytes(bytes)
        return file.absolutePath
    }

    fun saveBitmap(context: Context, bitmap: Bitmap): String {
        val file = newFile(context, ".jpg")
        // Quality 100 keeps full JPEG quality, but JPEG drops any transparency in the bitmap.
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.JPEG, 100, it) }
        return file.absolutePath
    }

    private fun newFile(context: Context, suffix: String): File {
        val dir = File(context.cacheDir, "scan")
        dir.mkdirs()
        return File.createTempFile("scan_", suffix, dir)
    }
}
