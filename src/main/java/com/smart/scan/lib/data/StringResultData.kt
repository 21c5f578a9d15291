/*
 * Carries a single string result. optResult returns it, optItemList always returns null so callers
 * get no items, and optBitmap keeps the null default.
 */
package com.smart.scan.lib.data

import android.graphics.Bitmap
import com.lib.base.annotation.NotProguard

/**
 * 返回字符串结果数据结构
 */
@NotProguard
data class StringResultData(
    var result: String?
) : OutputData<OutputItemData> {
    override fun optItemList(): List<OutputItemData>? {
        return null
    }

    override fun optResult(): String? {
        return result
    }

    override fun optBitmap(): Bitmap? {
        return super.optBitmap()
    }

}
