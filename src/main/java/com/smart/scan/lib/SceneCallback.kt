/*
 * Hands the scene recognition response or its failure to the listener under the box's scan type.
 */
package com.smart.scan.lib

import com.lib.http.RequestCallback
import com.smart.scan.lib.data.SceneRecognizeData
import com.smart.scan.lib.data.Scene

internal class SceneCallback(
    private val callback: IScanObjectCallback<Scene>?,
    private val box: ScanBox
) : RequestCallback<SceneRecognizeData> {
    /**
     * The response is passed on unchanged as the listener's output data.
     */
    override fun onSuccess(sceneRecognizeData: SceneRecognizeData?) {
        callback?.onSuccess(box.scanType, sceneRecognizeData!!)
    }

    override fun onCompleted() {
        super.onCompleted()
    }

    override fun onFail(code: Int, message: String?) {
        callback?.onFail(box.scanType, code, message)
    }
}
