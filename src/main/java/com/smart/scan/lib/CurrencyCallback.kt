/*
 * Passes the currency recognition response to the listener, with the box's scan type attached to
 * every call.
 */
package com.smart.scan.lib

import com.lib.http.RequestCallback
import com.smart.scan.lib.data.CurrencyRecognizeData
import com.smart.scan.lib.data.Currency

internal class CurrencyCallback(
    private val callback: IScanObjectCallback<Currency>?,
    private val box: ScanBox
) : RequestCallback<CurrencyRecognizeData> {
    override fun onSuccess(currencyRecognizeData: CurrencyRecognizeData?) {
        callback?.onSuccess(box.scanType, currencyRecognizeData!!)
    }

    override fun onCompleted() {
        super.onCompleted()
    }

    /**
     * The request's error code and message reach the listener unchanged.
     */
    override fun onFail(code: Int, message: String?) {
        callback?.onFail(box.scanType, code, message)
    }
}
