/*
 * Relays the handwriting erasure response, a FileData, to the listener tagged with the box's scan
 * type.
 */
package com.smart.scan.lib

import com.lib.http.RequestCallback
import com.smart.scan.lib.data.FileData
import com.smart.scan.lib.data.OutputItemData

internal class FileDataCallback(
    private val callback: IScanObjectCallback<OutputItemData>?,
    private val box: ScanBox
) : RequestCallback<FileData> {
    /**
     * The FileData response is forwarded as the listener's output data without change.
     */
    override fun onSuccess(fileData: FileData?) {
        callback?.onSuccess(box.scanType, fileData!!)
    }

    override fun onCompleted() {
        super.onCompleted()
    }

    override fun onFail(code: Int, message: String?) {
        callback?.onFail(box.scanType, code, message)
    }
}
