/*
 * Carries only a bitmap as OutputData; its item list is always null, so callers read the result
 * through optBitmap.
 */
package com.smart.scan.lib.data

import android.graphics.Bitmap
import com.lib.base.annotation.NotProguard

@NotProguard
data class AreaData(var bitmap: Bitmap? = null): OutputData<OutputItemData> {
    override fun optItemList(): List<OutputItemData>? {
        return null
    }

    override fun optBitmap(): Bitmap? {
        return bitmap
    }
}
