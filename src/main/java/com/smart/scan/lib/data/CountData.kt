/*
 * Pairs a bitmap with its list of Count results; either may be null, and each is exposed through
 * the OutputData accessors.
 */
package com.smart.scan.lib.data

import android.graphics.Bitmap
import com.lib.base.annotation.NotProguard

@NotProguard
data class CountData(var bitmap: Bitmap? = null, var counts: List<Count>? = null) :
    OutputData<Count> {

    override fun optItemList(): List<Count>? {
        return counts
    }

    override fun optBitmap(): Bitmap? {
        return bitmap
    }
}
