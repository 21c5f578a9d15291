/*
 * Delivers the audio recognition reply, a StringResultData, to the listener tagged with the box's
 * scan type.
 */
package com.smart.scan.lib

import com.lib.http.RequestCallback
import com.smart.scan.lib.data.StringResultData
import com.smart.scan.lib.data.OutputItemData

internal class UploadStringCallback(
    private val callback: IScanObjectCallback<OutputItemData>?,
    private val box: ScanBox
) : RequestCallback<StringResultData> {
    override fun onSuccess(stringResultData: StringResultData?) {
        callback?.onSuccess(box.scanType, stringResultData!!)
    }

    override fun onCompleted() {
        super.onCompleted()
    }

    /**
     * Failures keep the request's own code and message.
     */
    override fun onFail(code: Int, message: String?) {
        callback?.onFail(box.scanType, code, message)
    }
}
