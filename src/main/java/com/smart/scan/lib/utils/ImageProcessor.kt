package com.smart.scan.lib.utils

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import java.io.File

/**
 * Shrinks scan images before upload: images over 1 MB are scaled to at most 2048 px on the long
 * side and saved again as JPEG.
 */
object ImageProcessor {
    private const val MAX_BYTES = 1024 * 1024L
    private const val MAX_SIDE = 2048

    /**
     * Strictly over 1 MB: exactly 1048576 bytes is left as is.
     */
    fun needCompress(size: Long): Boolean = size > MAX_BYTES

    fun compressBytes(context: Context, bytes: ByteArray): File? {
        val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        // The bounds pass only reads the size, allocating no pixels.
        BitmapFactory.decodeByteArray(bytes, 0, bytes.size, bounds)
        val options = BitmapFactory.Options().apply { inSampleSize = sampleSize(bounds) }
        // Bytes that cannot be decoded give null.
        return save(context, BitmapFactory.decodeByteArray(bytes, 0, bytes.size, options))
    }

    /**
     * A file that cannot be decoded as an image is returned unchanged.
     */
    fun compressFile(context: Context, file: File): File? {
        val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        BitmapFactory.decodeFile(file.absolutePath, bounds)
        val options = BitmapFactory.Options().apply { inSampleSize = sampleSize(bounds) }
        return save(context, BitmapFactory.decodeFile(file.absolutePath, options)) ?: file
    }

    private fun sampleSize(bounds: BitmapFactory.Options): Int {
        var sample = 1
        // Doubles until the long side fits. E.g. 5000 px: 5000/2 = 2500 is over 2048 and 5000/4 =
        // 1250 fits, so the sample is 4.
        while (maxOf(bounds.outWidth, bounds.outHeight) / sample > MAX_SIDE) {
            sample *= 2
        }
        return sample
    }

    private fun save(context: Context, bitmap: Bitmap?): File? {
        bitmap ?: return null
        val file = File(context.cacheDir, "scan/compress_${System.currentTimeMillis()}.jpg")
        file.parentFile?.mkdirs()
        // Saved as JPEG at quality 80 in the cache "scan" folder.
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.JPEG, 80, it) }
        return file
    }
}
