/*
 * Wraps a list of scenes as an OutputData. optItemList returns the list as it is, possibly null,
 * while text and bitmap keep the interface defaults.
 */
package com.smart.scan.lib.data

import android.graphics.Bitmap
import com.lib.base.annotation.NotProguard

/**
 * 场景识别(旧)数据结构
 */
@NotProguard
data class SceneRecognizeData(
    var tags: List<Scene>? = null
) : OutputData<Scene> {

    override fun optItemList(): List<Scene>? {
        return tags
    }

    override fun optBitmap(): Bitmap? {
        return super.optBitmap()
    }

    override fun optResult(): String? {
        return super.optResult()
    }
}
