/*
 * Picks a drawable resource id for a record's file icon by classifying file extensions.
 * getFileIcon tries its candidates in a fixed order: the first pipe-separated result path, then
 * the format's target extension, then the source path, then each source extension. Each step runs
 * only while the icon is still 0. getIconForPath does the per-extension lookup and can also be
 * called on its own.
 */
package com.telrovik.core.func

import com.lib.base.util.FileTypes
import com.lib.base.util.FileUtils
import com.telrovik.R
import com.telrovik.core.dao.RecordEntity
import com.telrovik.core.dao.splitByPipe

object FileIcons {
    @JvmStatic
    fun getFileIcon(entity: RecordEntity?): Int {
        // Returned for a null record, and used as the last fallback when no step left a non-zero
        // id.
        val defaultIcon = R.drawable.file_im_unknown
        if (entity == null) {
            return defaultIcon
        }
        // Format data is looked up from the record type, and its tarExt and srcExts are the
        // extension fallbacks below.
        val data = FilePicker.findFormatData(entity!!.type)
        var icon = 0
        // check dst
        val dstList: List<String>? = splitByPipe(entity!!.resPath)
        if (!dstList.isNullOrEmpty()) {
            icon = getIconForPath(dstList.get(0))
            if (icon == 0) {
                // check tar ext
                icon = getIconForPath(data.tarExt)
            }
        }
        if (icon == 0) {
            // check src
            icon = getIconForPath(entity!!.srcPath)
        }
        if (icon == 0) {
            // check src ext
            val srcExtList: Array<String>? = data.srcExts
            if (srcExtList != null) {
                for (ext in srcExtList) {
                    icon = getIconForPath(ext)
                }
            }
        }
        if (icon == 0) {
            // use default icon
            icon = defaultIcon
        }
        return icon
    }

    @JvmStatic
    fun getIconForPath(path: String?): Int {
        // The checks run in order, so an extension found in several FileTypes sets gets the first
        // match. The string literals below carry a leading dot and match only extensions in that
        // exact form.
        val ext = FileUtils.getFileExtension(path)
        var icon = 0
        if (ext in FileTypes.AUDIO_EXTENSIONS) {
            icon = R.drawable.file_im_music
        } else if (ext in FileTypes.IMAGE_EXTENSIONS) {
            icon = R.drawable.file_im_image
        } else if (ext in FileTypes.PDF_EXTENSIONS) {
            icon = R.drawable.file_im_pdf
        } else if (ext in FileTypes.WORD_EXTENSIONS) {
            icon = R.drawable.file_im_word
        } else if (ext in FileTypes.EXCEL_EXTENSIONS) {
            icon = R.drawable.file_im_excel
        } else if (ext in FileTypes.PPT_EXTENSIONS) {
            icon = R.drawable.file_im_ppt
        } else if (".m4a" == ext) {
            icon = R.drawable.file_im_music
        } else if (".txt" == ext) {
            icon = R.drawable.file_im_txt
        } else if (".epub" == ext) {
            icon = R.drawable.file_im_epu
        } else if (".apk" == ext) {
            icon = R.drawable.file_im_apk
        } else if (".zip" == ext) {
            icon = R.drawable.file_im_zip
        } else if (".html" == ext) {
            icon = R.drawable.file_im_html
        } else {
            icon = R.drawable.file_im_unknown
        }
        return icon
    }
}
