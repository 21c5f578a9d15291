/*
 * Delivers the file scan response, which is requested once a FILE or WRONG_QUESTION upload
 * succeeds, to the listener with the box's scan type.
 */
package com.smart.scan.lib

import com.lib.http.RequestCallback
import com.smart.scan.lib.data.FileScanData
import com.smart.scan.lib.data.FileScanImage

internal class FileScanCallback(
    private val callback: IScanObjectCallback<FileScanImage>?,
    private val box: ScanBox,
) : RequestCallback<FileScanData> {

    override fun onSuccess(fileScanData: FileScanData?) {
        callback?.onSuccess(box.scanType, fileScanData!!)
    }

    override fun onCompleted() {
        super.onCompleted()
    }

    /**
     * Failures pass through with their original code and message.
     */
    override fun onFail(code: Int, message: String?) {
        callback?.onFail(box.scanType, code, message)
    }
}
