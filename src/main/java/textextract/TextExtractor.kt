/*
 * Holds the shared entry points for format-specific text extraction. parseUri and parseFile open a
 * stream and hand it to the subclass's parseStream, which calls appendText for each chunk of text
 * to build the result under an optional character limit. A limit of -1, the default, means no
 * limit.
 */
package textextract

import android.content.Context
import android.net.Uri
import android.os.ParcelFileDescriptor
import java.io.File
import java.io.FileInputStream
import java.io.InputStream

abstract class TextExtractor {

    fun parseUri(context: Context, uri: Uri, textSizeLimit: Int = -1): String {
        var parcelFileDescriptor: ParcelFileDescriptor? = null
        var fis: FileInputStream? = null
        try {
            // The descriptor is opened read-only through the content resolver. A null descriptor
            // leads to an empty result, and any exception is printed and also gives an empty
            // string.
            parcelFileDescriptor = context.contentResolver.openFileDescriptor(uri, "r")
            fis = parcelFileDescriptor?.let { FileInputStream(it.fileDescriptor) }
            if (fis != null) {
                return parseStream(fis, textSizeLimit)
            } else {
                return ""
            }
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            try {
                parcelFileDescriptor?.close()
                fis?.close()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        return ""
    }

    fun parseFile(path: String?, textSizeLimit: Int = -1): String {
        if (path.isNullOrEmpty()) return ""
        val file = File(path)
        if (file.exists() && file.isFile) {
            // use closes the stream after parsing. Unlike parseUri, exceptions thrown by
            // parseStream here reach the caller. A missing path or a directory returns an empty
            // string.
            return FileInputStream(file).use { parseStream(it, textSizeLimit) }
        } else {
            return ""
        }
    }

    abstract fun parseStream(inputStream: InputStream, textSizeLimit: Int = -1): String

    /**
     * Appends [text] to [sb], truncating it at [textSizeLimit] (a negative limit means no limit).
     * Returns false once the limit has already been reached.
     */
    fun appendText(sb: StringBuilder, text: String, textSizeLimit: Int): Boolean {
        if (textSizeLimit < 0) {
            sb.append(text).append("\n")
        } else {
            // The newline is not counted against the limit, so the builder can end one character
            // past it. For example, a limit of 10, a length of 5 and a text of 5 gives a length of
            // 11.
            if (sb.length + text.length <= textSizeLimit) {
                sb.append(text).append("\n")
            } else {
                // Only the remaining room is filled, and true is still returned. For example, a
                // limit of 10, a length of 6 and a text of 7 appends 4 characters; the next call
                // then finds no room and returns false.
                if ((textSizeLimit - sb.length) > 0) {
                    val suffix = text.substring(0, textSizeLimit - sb.length)
                    sb.append(suffix)
                } else {
                    return false
                }
            }
        }
        return true
    }
}
