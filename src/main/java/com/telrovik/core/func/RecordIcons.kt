/*
 * Gives a history record its icon and a preview image file. getTypeIcon maps the record type to a
 * drawable, and findRecordFile picks srcPath or resPath by type. From that path it takes the first
 * element, and returns a file only if that element is an image on disk.
 */
package com.telrovik.core.func

import com.lib.base.util.FileTypes
import com.telrovik.R
import com.telrovik.core.dao.RecordEntity
import com.telrovik.core.dao.splitByPipe
import app.ocr.TaskType
import java.io.File

class RecordIcons {

    companion object {
        fun getTypeIcon(data: RecordEntity): Int? {
            // A null type, or any type not listed, gives null.
            return data.type?.let {
                when (it) {
                    "TEXT_TRANS" -> R.drawable.file_im_txt
                    "AUDIO_TRANS", "RECORD_TO_TEXT",
                    "AUDIO_TO_TEXT",
                    "RECORD_TRANS", "AUDIO_FADE",
                    "TEXT_TO_AUDIO", "AUDIO_INVERT",
                    "IMAGE_TO_AUDIO", "AUDIO_SPEED",
                    "AUDIO_CUT", "AUDIO_FORMAT",
                    "AUDIO_CHANGER", "AUDIO_COMPRESS",
                    "AUDIO_SEPARATOR",
                    "AUDIO_SEPARATOR_HUMAN",
                    "AUDIO_SEPARATOR_MUSIC" -> R.drawable.file_im_music

                    else -> null
                }
            }
        }

        fun findRecordFile(data: RecordEntity): File? {
            // For types TaskType.isPdfConversion accepts, srcPath is used only when resPath is
            // empty and the type is not a document conversion. Otherwise the path is "", which
            // yields null.
            val path = if (TaskType.isPdfConversion(data.type)) {
                if (data.resPath.isNullOrEmpty() && !TaskType.isDocumentConversion(data.type)) {
                    data.srcPath.orEmpty()
                } else {
                    ""
                }
            } else {
                if (data.type == "WORD" || data.type == "TRANS") {
                    data.srcPath
                } else {
                    if (data.resPath.isNullOrEmpty()) {
                        data.srcPath
                    } else {
                        // A non-empty resPath that is not an image gives null rather than falling
                        // back to srcPath.
                        if (FileTypes.isImageFile(data.resPath)) data.resPath else null
                    }
                }
            }

            var file: File? = null

            if (!path.isNullOrEmpty()) {
                // Only the first element splitByPipe returns is considered, and it must pass
                // isImageFile.
                val paths = splitByPipe(path)
                if (paths.isNotEmpty()) {
                    val first = paths[0]
                    if (FileTypes.isImageFile(first)) {
                        file = File(first)
                    }
                }
            }

            // The path must name an existing regular file, not a directory.
            return if (file?.isFile == true && file.exists()) file else null
        }
    }
}
