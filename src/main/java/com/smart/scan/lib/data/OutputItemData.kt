/*
 * Parcelable contract for one recognized item. Implementers must supply name, position and score,
 * while calorie, type, baike info and other info fall back to defaults.
 */
package com.smart.scan.lib.data

import android.graphics.RectF
import android.os.Parcelable
import com.lib.base.annotation.NotProguard

@NotProguard
interface OutputItemData : Parcelable {

    fun optName(): String?

    fun optCalorie(): String = ""

    /**
     * 返回识别的类型
     */
    fun optType(): String = ""

    /**
     * 返回位置信息
     * @return 包含坐标数据的对象 RectF
     */
    fun optPosition(): RectF?

    fun optScore(): Float

    fun optBaikeInfo(): BaikeData? = null


    /**
     * 其他信息,默认返回空字符串
     */
    fun optOtherInfo(): String? =""
}
