/*
 * Relays the math solving response to the listener, tagged with the box's scan type.
 */
package com.smart.scan.lib

import com.lib.http.RequestCallback
import com.smart.scan.lib.data.homework.math.ItemData
import com.smart.scan.lib.data.homework.math.Item

internal class MathItemCallback(
    private val callback: IScanObjectCallback<Item>?,
    private val box: ScanBox
) : RequestCallback<ItemData> {
    /**
     * The ItemData response is handed on directly as the output data for Item results.
     */
    override fun onSuccess(itemData: ItemData?) {
        callback?.onSuccess(box.scanType, itemData!!)
    }

    override fun onCompleted() {
        super.onCompleted()
    }

    override fun onFail(code: Int, message: String?) {
        callback?.onFail(box.scanType, code, message)
    }
}
