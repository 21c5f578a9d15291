/*
 * Delivers the text translation result of an AUDIO_TRANS action 2 request to the listener, tagged
 * with the box's scan type.
 */
package com.smart.scan.lib

import com.lib.http.RequestCallback
import com.smart.scan.lib.data.StringResultData
import com.smart.scan.lib.data.OutputItemData

internal class StringResultCallback(
    private val callback: IScanObjectCallback<OutputItemData>?,
    private val box: ScanBox
) : RequestCallback<StringResultData> {
    /**
     * The StringResultData reply is the output data itself.
     */
    override fun onSuccess(stringResultData: StringResultData?) {
        callback?.onSuccess(box.scanType, stringResultData!!)
    }

    override fun onCompleted() {
        super.onCompleted()
    }

    override fun onFail(code: Int, message: String?) {
        callback?.onFail(box.scanType, code, message)
    }
}
