/*
 * Relays the English composition grading response to the listener, tagged with the box's scan
 * type.
 */
package com.smart.scan.lib

import com.lib.http.RequestCallback
import com.smart.scan.lib.data.homework.en.CompositionContext
import com.smart.scan.lib.data.homework.math.Item
import app.output.composition.CompositionOutputData

internal class CompositionCallback(
    private val callback: IScanObjectCallback<Item>?,
    private val box: ScanBox
) : RequestCallback<CompositionContext> {

    /**
     * Unlike the other relays, the response is wrapped in CompositionOutputData before delivery,
     * and it is wrapped even when null.
     */
    override fun onSuccess(extractionToGradingContext: CompositionContext?) {
        callback?.onSuccess(box.scanType, CompositionOutputData(extractionToGradingContext))
    }

    override fun onCompleted() {
        super.onCompleted()
    }

    override fun onFail(code: Int, message: String?) {
        callback?.onFail(box.scanType, code, message)
    }
}
