/*
 * Relays the TRANS text recognition response, which was requested with the box's params, to the
 * listener under its scan type.
 */
package com.smart.scan.lib

import com.lib.http.RequestCallback
import com.smart.scan.lib.data.TextRecognizeData
import com.smart.scan.lib.data.Line

internal class TextCallback(
    private val callback: IScanObjectCallback<Line>?,
    private val box: ScanBox
) : RequestCallback<TextRecognizeData> {
    override fun onSuccess(textRecognizeData: TextRecognizeData?) {
        callback?.onSuccess(box.scanType, textRecognizeData!!)
    }

    override fun onCompleted() {
        super.onCompleted()
    }

    /**
     * The error code and message pass through unchanged.
     */
    override fun onFail(code: Int, message: String?) {
        callback?.onFail(box.scanType, code, message)
    }
}
