/*
 * Classifies file paths by their name suffix and maps MIME types to file extensions. The is...File
 * checks all end in endsWithExtension, called either directly with one suffix or through
 * hasAnyExtension with one of the grouped arrays. Matching is done against a lower-cased copy of
 * the path. getExtensionFromMimeType first tries a fixed table of document MIME types, then
 * searches FileUtils.EXTENSION_TO_MIME_TYPE in reverse. No state is kept; every member is a static
 * helper on the companion.
 */
package com.lib.base.util

import android.text.TextUtils

class FileTypes {
    companion object {
        /**
         * Every suffix includes the leading dot and is lower case, which endsWithExtension relies
         * on because it lowercases only the path.
         */
        const val PNG_EXTENSION: String = ".png"
        const val PCM_EXTENSION: String = ".pcm"
        const val MP3_EXTENSION: String = ".mp3"
        const val WAV_EXTENSION: String = ".wav"
        const val M4A_EXTENSION: String = ".m4a"
        const val AAC_EXTENSION: String = ".aac"

        const val JPG_EXTENSION: String = ".jpg"
        const val JPEG_EXTENSION: String = ".jpeg"
        const val WEBP_EXTENSION: String = ".webp"

        const val PDF_EXTENSION: String = ".pdf"
        const val DOC_EXTENSION: String = ".doc"
        const val XLS_EXTENSION: String = ".xls"
        const val DOCX_EXTENSION: String = ".docx"
        const val XLSX_EXTENSION: String = ".xlsx"
        const val PPT_EXTENSION: String = ".ppt"
        const val TXT_EXTENSION: String = ".txt"
        const val PPTX_EXTENSION: String = ".pptx"
        const val EPUB_EXTENSION: String = ".epub"
        const val ZIP_EXTENSION: String = ".zip"
        const val APK_EXTENSION: String = ".apk"
        const val HTML_EXTENSION: String = ".html"
        /**
         * Grouped suffixes for hasAnyExtension. No two entries in one array can both end the same
         * path, so their order does not change the result.
         */
        val AUDIO_EXTENSIONS: Array<String> =
            arrayOf(".mp3", ".wav", ".aac", ".m4a")

        val IMAGE_EXTENSIONS: Array<String> =
            arrayOf(".jpg", ".jpeg", ".png", ".webp")

        val WORD_EXTENSIONS: Array<String> =
            arrayOf(".docx", ".doc")

        val EXCEL_EXTENSIONS: Array<String> =
            arrayOf(".xlsx", ".xls")

        val PPT_EXTENSIONS: Array<String> =
            arrayOf(".pptx", ".ppt")

        val PDF_EXTENSIONS: Array<String> =
            arrayOf(".pdf")

        /**
         * Returns the extension for a MIME type, or an empty string when the type is null, empty
         * or matched by neither lookup.
         */
        @JvmStatic
        fun getExtensionFromMimeType(mimeType: String?): String {
            if (TextUtils.isEmpty(mimeType)) {
                return ""
            }

            // Exact, case-sensitive match on common document types. For example,
            // "application/msword" gives ".doc", while "Application/PDF" misses this table and
            // goes on to the fallback.
            var ext = when (mimeType) {
                "application/pdf" -> ".pdf"
                "application/msword" -> ".doc"
                "application/vnd.openxmlformats-officedocument.wordprocessingml.document" -> ".docx"
                "application/vnd.ms-powerpoint" -> ".ppt"
                "application/vnd.openxmlformats-officedocument.presentationml.presentation" -> ".pptx"
                "application/vnd.ms-excel" -> ".xls"
                "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet" -> ".xlsx"
                "application/epub+zip" -> ".epub"
                "text/plain" -> ".txt"
                else -> null
            }

            // Fall back to the extension-to-MIME-type table in FileUtils
            if (ext.isNullOrEmpty()) {
                // Takes the first key whose value equals the MIME type, in the map's own iteration
                // order. If several extensions share a type, that order picks the winner, and the
                // key is returned as stored.
                for (key in FileUtils.EXTENSION_TO_MIME_TYPE.keys) {
                    val value = FileUtils.EXTENSION_TO_MIME_TYPE[key]
                    if (TextUtils.equals(mimeType, value)) {
                        ext = key
                        break
                    }
                }
            }

            // ext is still null here only when neither lookup matched.
            return ext ?: ""
        }

        @JvmStatic
        fun isAudioFile(path: String?): Boolean = hasAnyExtension(path, AUDIO_EXTENSIONS)

        @JvmStatic
        fun isImageFile(path: String?): Boolean = hasAnyExtension(path, IMAGE_EXTENSIONS)

        @JvmStatic
        fun isWordFile(path: String?): Boolean {
            return hasAnyExtension(path, WORD_EXTENSIONS)
        }

        @JvmStatic
        fun isExcelFile(path: String?): Boolean = hasAnyExtension(path, EXCEL_EXTENSIONS)

        @JvmStatic
        fun isPptFile(path: String?): Boolean = hasAnyExtension(path, PPT_EXTENSIONS)

        /**
         * Checks a single suffix rather than PDF_EXTENSIONS; the result is the same, since that
         * array holds only ".pdf".
         */
        @JvmStatic
        fun isPdfFile(path: String?): Boolean = endsWithExtension(path, ".pdf")

        @JvmStatic
        fun isTxtFile(path: String?): Boolean = endsWithExtension(path, ".txt")

        @JvmStatic
        fun endsWithExtension(path: String?, ext: String): Boolean {
            // Kotlin's lowercase() is locale-independent, so "Report.PDF" becomes "report.pdf" and
            // matches ".pdf". ext itself is not lowercased, so passing ".PDF" never matches. This
            // is a plain suffix test, so a bare ".pdf" also counts.
            return !path.isNullOrEmpty() && path.lowercase().endsWith(ext)
        }

        @JvmStatic
        fun hasAnyExtension(path: String?, exts: Array<String>): Boolean {
            // A null or empty path is false before any suffix is tried, and an empty exts array
            // also gives false.
            if (path.isNullOrEmpty()) {
                return false
            }
            for (ext in exts) {
                // Stops at the first matching suffix; for example, "song.MP3" matches ".mp3" on
                // the first pass through AUDIO_EXTENSIONS.
                if (endsWithExtension(path, ext)) {
                    return true
                }
            }
            return false
        }
    }
}
