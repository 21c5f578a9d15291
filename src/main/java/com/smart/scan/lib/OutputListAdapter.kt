/*
 * Lets a list listener receive dispatch results: each output is reduced to its item list via
 * optItemList, and failures pass straight through.
 */
package com.smart.scan.lib

import com.smart.scan.lib.data.OutputData
import com.smart.scan.lib.data.OutputItemData

internal class OutputListAdapter<T : OutputItemData>(
    private val callback: IScanListCallback<T>?,
    private val box: ScanBox
) : IScanObjectCallback<T> {
    /**
     * ScanBox.outputList reports compression to the list listener directly.
     */
    override fun onCompressSuccess(localPath: String?) {
        // leave empty
    }

    override fun onSuccess(scanType: String, outputData: OutputData<T>?) {
        callback?.onSuccess(box.scanType, outputData?.optItemList())
    }

    override fun onFail(scanType: String, code: Int, msg: String?) {
        callback?.onFail(box.scanType, code, msg)
    }
}
