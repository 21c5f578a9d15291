/*
 * Holds a file to upload in one of several forms plus its type fields; the name and MIME type come
 * from the Uri's string form when a Uri is set, otherwise from filePath, and the type fields
 * become request parameters.
 */
package com.telrovik.core.bean

import android.net.Uri
import com.lib.base.annotation.NotProguard
import com.lib.base.util.FileUtils
import java.io.File

/**
 * **************************************
 * Description: 上传文件请求对象
 * **************************************
 */
@NotProguard
data class UploadFileRequestData(
    // 文件类型
    var type: String? = null,
    // 文件统计类型(可传可不传)
    var statisticsType: String? = null,
    // 上传的文件路径（普通方式传文件）
    var filePath: String? = null,
    // 上传的文件Uri
    var fileUri: Uri? = null,
    // 上传的文件（File方式传文件）
    var file: File? = null,
    // 上传文件数据
    var fileData: ByteArray? = null,
    // 文件默认mimeType
    var defMimeType: String = ""
) {
    fun getFileName(): String {
        return FileUtils.getFileName(if (fileUri == null) filePath else fileUri.toString())
    }

    fun getMimeType(): String {
        return FileUtils.guessFileMimeType(if (fileUri == null) filePath else fileUri.toString()).let {
            // An empty guess falls back to defMimeType, which is itself empty by default.
            it.ifEmpty { defMimeType }
        }
    }

    fun toParamsMap(): Map<String, String> {
        val map = HashMap<String, String>()
        // Null or empty values are left out, so the map may be empty.
        if (!type.isNullOrEmpty()) map["type"] = type!!
        if (!statisticsType.isNullOrEmpty()) map["statisticsType"] = statisticsType!!
        return map
    }
}
