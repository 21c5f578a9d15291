/*
 * Copies a Uri's content into a cache file. The bytes come through the ContentResolver, and the
 * file extension is mapped from the Uri's MIME type.
 */
package app.media

import android.content.ContentResolver
import android.content.Context
import android.net.Uri
import android.webkit.MimeTypeMap
import java.io.File
import java.util.UUID

fun ContentResolver.getFileExtension(uri: Uri): String? {
    val type = getType(uri)
    return MimeTypeMap.getSingleton().getExtensionFromMimeType(type)
}

fun ContentResolver.readBytes(uri: Uri): ByteArray? = openInputStream(uri)?.buffered()?.use { it.readBytes() }

fun Context.uriToFile(uri: Uri): File? {
    val resolver = contentResolver
    return resolver.readBytes(uri)?.let { bytes ->
        val extension = resolver.getFileExtension(uri)
        // A random UUID name means each call writes a new file rather than overwriting an earlier
        // copy.
        File(cacheDir.path, "${UUID.randomUUID()}.$extension").apply { writeBytes(bytes) }
    }
}
