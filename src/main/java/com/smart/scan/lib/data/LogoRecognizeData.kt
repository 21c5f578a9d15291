/*
 * Wraps a list of logos as an OutputData. optItemList returns the list as it is, possibly null,
 * while text and bitmap keep the interface defaults.
 */
package com.smart.scan.lib.data

import android.graphics.Bitmap
import com.lib.base.annotation.NotProguard

/**
 * logo识别数据结构
 */
@NotProguard
data class LogoRecognizeData(
    var logos: List<Logo>? = null
) : OutputData<Logo> {
    override fun optBitmap(): Bitmap? {
        return super.optBitmap()
    }

    override fun optItemList(): List<Logo>? {
        return logos
    }
    override fun optResult(): String? {
        return super.optResult()
    }
}
