/*
 * Continues a document conversion after the file upload by starting the conversion request, which
 * is answered through ConvertCallback.
 */
package com.smart.scan.lib

import com.lib.base.callback.ICallback
import com.smart.scan.lib.data.OutputItemData
import com.smart.scan.lib.request.ScanRequests

internal class ConvertUploadCallback(
    private val callback: IScanObjectCallback<OutputItemData>?,
    private val box: ScanBox
) : ICallback<String> {
    override fun onResult(t: String?) {
        // A null or empty upload result ends the flow with code -4.
        if (t.isNullOrEmpty()) {
            callback?.onFail(box.scanType, -4, "文件上传失败")
        } else {
            ScanRequests.convertDocument(box.scanType, t, box.trialMode, ConvertCallback(callback, box))
        }
    }
}
