/*
 * Wraps a possibly null list of Fruit results as OutputData.
 */
package com.smart.scan.lib.data

import com.lib.base.annotation.NotProguard

@NotProguard
data class FruitsRecognizeData(var fruits: List<Fruit>? = null) : OutputData<Fruit> {
    override fun optItemList(): List<Fruit>? {
        return fruits
    }
}
