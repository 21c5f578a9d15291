/*
 * Uploads one scan file and hands the caller a single string: the result's file value on success,
 * or null if the result itself is null, and an empty string on failure.
 */
@file:JvmName("FileUploader")

package com.smart.scan.lib.request

import com.lib.base.callback.ICallback
import com.lib.http.RequestCallback
import com.smart.scan.lib.data.UploadFileData
import java.io.File

fun uploadScanFile(
    asyncFlag: Boolean,
    scanType: String,
    params: MutableMap<String, String>,
    file: File,
    callback: ICallback<String>
) {
    // mediaType is passed on its own, not as a form parameter
    val mediaType = params["mediaType"] ?: ""
    // Removing the key changes the caller's map in place, and an absent key gives an empty media
    // type.
    params.remove("mediaType")
    ScanRequests.uploadFile(asyncFlag, scanType, params, file, mediaType, object : RequestCallback<UploadFileData?> {
        override fun onSuccess(result: UploadFileData?) {
            callback.onResult(result?.file)
        }

        override fun onCompleted() {
            super.onCompleted()
        }

        override fun onFail(status: Int, msg: String?) {
            callback.onResult("")
        }
    })
}
