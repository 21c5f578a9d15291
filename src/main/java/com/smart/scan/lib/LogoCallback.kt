/*
 * Passes the logo recognition response, or its failure, to the listener under the box's scan type.
 */
package com.smart.scan.lib

import com.lib.http.RequestCallback
import com.smart.scan.lib.data.LogoRecognizeData
import com.smart.scan.lib.data.Logo

internal class LogoCallback(
    private val callback: IScanObjectCallback<Logo>?,
    private val box: ScanBox
) : RequestCallback<LogoRecognizeData> {
    /**
     * The response is delivered unchanged as the listener's output data.
     */
    override fun onSuccess(logoRecognizeData: LogoRecognizeData?) {
        callback?.onSuccess(box.scanType, logoRecognizeData!!)
    }

    override fun onCompleted() {
        super.onCompleted()
    }

    override fun onFail(code: Int, message: String?) {
        callback?.onFail(box.scanType, code, message)
    }
}
