/*
 * Delivers the document conversion result to the listener, tagged with the box's scan type.
 */
package com.smart.scan.lib

import com.lib.http.RequestCallback
import com.smart.scan.lib.data.FileData
import com.smart.scan.lib.data.OutputItemData

internal class ConvertCallback(
    private val callback: IScanObjectCallback<OutputItemData>?,
    private val box: ScanBox
) : RequestCallback<FileData> {
    override fun onSuccess(fileData: FileData?) {
        callback?.onSuccess(box.scanType, fileData!!)
    }

    override fun onCompleted() {
        super.onCompleted()
    }

    /**
     * The server's error code is kept, but its message is replaced with a fixed message.
     */
    override fun onFail(code: Int, message: String?) {
        callback?.onFail(box.scanType, code, "转换失败，请稍后重试")
    }
}
