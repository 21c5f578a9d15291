/*
 * Forwards the animal recognition response to the caller's listener, tagging every success and
 * failure with the box's scan type.
 */
package com.smart.scan.lib

import com.lib.http.RequestCallback
import com.smart.scan.lib.data.AnimalPlantRecognizeData
import com.smart.scan.lib.data.AnimalPlant

internal class AnimalCallback(
    private val callback: IScanObjectCallback<AnimalPlant>?,
    private val box: ScanBox
) : RequestCallback<AnimalPlantRecognizeData> {
    /**
     * The response is passed on unchanged as the listener's output data.
     */
    override fun onSuccess(animalPlantRecognizeData: AnimalPlantRecognizeData?) {
        callback?.onSuccess(box.scanType, animalPlantRecognizeData!!)
    }

    override fun onCompleted() {
        super.onCompleted()
    }

    override fun onFail(code: Int, message: String?) {
        callback?.onFail(box.scanType, code, message)
    }
}
