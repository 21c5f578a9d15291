/*
 * Forwards the landmark recognition response to the listener, labelling each call with the box's
 * scan type.
 */
package com.smart.scan.lib

import com.lib.http.RequestCallback
import com.smart.scan.lib.data.LandmarkRecognizeData
import com.smart.scan.lib.data.Landmark

internal class LandmarkCallback(
    private val callback: IScanObjectCallback<Landmark>?,
    private val box: ScanBox
) : RequestCallback<LandmarkRecognizeData> {

    /**
     * The response itself serves as the output data; a null listener simply discards it.
     */
    override fun onSuccess(landmarkRecognizeData: LandmarkRecognizeData?) {
        callback?.onSuccess(box.scanType, landmarkRecognizeData!!)
    }

    override fun onCompleted() {
        super.onCompleted()
    }

    override fun onFail(code: Int, message: String?) {
        callback?.onFail(box.scanType, code, message)
    }
}
