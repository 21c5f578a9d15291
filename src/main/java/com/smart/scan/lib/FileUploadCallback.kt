/*
 * Continues a FILE or WRONG_QUESTION scan after upload: it starts the file scan with the box's
 * params and answers through FileScanCallback.
 */
package com.smart.scan.lib

import com.lib.base.callback.ICallback
import com.smart.scan.lib.data.FileScanImage
import com.smart.scan.lib.request.ScanRequests

internal class FileUploadCallback(
    private val callback: IScanObjectCallback<FileScanImage>?,
    private val box: ScanBox
) : ICallback<String> {
    override fun onResult(t: String?) {
        // No upload result means failure code -4.
        if (t.isNullOrEmpty()) {
            callback?.onFail(box.scanType, -4, "文件上传失败")
        } else {
            ScanRequests.scanFile(t, box.trialMode, box.params, FileScanCallback(callback, box))
        }
    }
}
