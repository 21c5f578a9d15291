/*
 * Hands the food recognition response to the listener, tagged with the box's scan type.
 */
package com.smart.scan.lib

import com.lib.http.RequestCallback
import com.smart.scan.lib.data.FoodRecognizeData
import com.smart.scan.lib.data.Food

internal class FoodCallback(
    private val callback: IScanObjectCallback<Food>?,
    private val box: ScanBox
) : RequestCallback<FoodRecognizeData> {
    /**
     * The response is passed through as output data and is expected to be non-null.
     */
    override fun onSuccess(foodRecognizeData: FoodRecognizeData?) {
        callback?.onSuccess(box.scanType, foodRecognizeData!!)
    }

    override fun onCompleted() {
        super.onCompleted()
    }

    override fun onFail(code: Int, message: String?) {
        callback?.onFail(box.scanType, code, message)
    }
}
