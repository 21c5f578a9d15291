/*
 * Common shape of a recognition result: a list of items bound to OutputItemData, plus optional
 * text and image that implementers may override.
 */
package com.smart.scan.lib.data

import android.graphics.Bitmap
import com.lib.base.annotation.NotProguard

@NotProguard
interface OutputData<T : OutputItemData> {

    fun optItemList(): List<T>?

    /**
     * @return 返回结果字符串,默认返回空字符串
     */
    fun optResult(): String? =""

    /**
     * @return 返回图片
     */
    fun optBitmap(): Bitmap? = null
}
