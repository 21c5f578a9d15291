/*
 * Continues an AUDIO_TRANS action 1 flow after upload by requesting audio recognition, which is
 * answered through UploadStringCallback.
 */
package com.smart.scan.lib

import com.lib.base.callback.ICallback
import com.smart.scan.lib.data.OutputItemData
import com.smart.scan.lib.request.ScanRequests

internal class UploadCallback(
    private val callback: IScanObjectCallback<OutputItemData>?,
    private val box: ScanBox
) : ICallback<String> {
    override fun onResult(t: String?) {
        // A null or empty upload result fails with code -4.
        if (t.isNullOrEmpty()) {
            callback?.onFail(box.scanType, -4, "文件上传失败")
        } else {
            ScanRequests.recognizeAudio(t, box.trialMode, UploadStringCallback(callback, box))
        }
    }
}
