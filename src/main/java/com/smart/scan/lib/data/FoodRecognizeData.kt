/*
 * Wraps a possibly null list of Food results as OutputData.
 */
package com.smart.scan.lib.data

import com.lib.base.annotation.NotProguard

@NotProguard
data class FoodRecognizeData(var foods: List<Food>? = null) : OutputData<Food> {
    override fun optItemList(): List<Food>? {
        return foods
    }
}
