/*
 * Relays the fruit recognition response to the listener, labelled with the box's scan type.
 */
package com.smart.scan.lib

import com.lib.http.RequestCallback
import com.smart.scan.lib.data.FruitsRecognizeData
import com.smart.scan.lib.data.Fruit

internal class FruitsCallback(
    private val callback: IScanObjectCallback<Fruit>?,
    private val box: ScanBox
) : RequestCallback<FruitsRecognizeData> {
    override fun onSuccess(fruitsRecognizeData: FruitsRecognizeData?) {
        callback?.onSuccess(box.scanType, fruitsRecognizeData!!)
    }

    override fun onCompleted() {
        super.onCompleted()
    }

    /**
     * Errors from the request reach the listener with the same code and message.
     */
    override fun onFail(code: Int, message: String?) {
        callback?.onFail(box.scanType, code, message)
    }
}
