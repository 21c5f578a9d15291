/*
 * Passes the wine recognition response to the listener, labelled with the box's scan type.
 */
package com.smart.scan.lib

import com.lib.http.RequestCallback
import com.smart.scan.lib.data.WineRecognizeData
import com.smart.scan.lib.data.Wine

internal class WineCallback(
    private val callback: IScanObjectCallback<Wine>?,
    private val box: ScanBox
) : RequestCallback<WineRecognizeData> {
    /**
     * The response is the output data as is; a null listener drops it.
     */
    override fun onSuccess(wineRecognizeData: WineRecognizeData?) {
        callback?.onSuccess(box.scanType, wineRecognizeData!!)
    }

    override fun onCompleted() {
        super.onCompleted()
    }

    override fun onFail(code: Int, message: String?) {
        callback?.onFail(box.scanType, code, message)
    }
}
