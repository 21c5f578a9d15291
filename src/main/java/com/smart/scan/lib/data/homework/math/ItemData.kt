package com.smart.scan.lib.data.homework.math

import com.lib.base.annotation.NotProguard
import com.smart.scan.lib.data.OutputData

/**
 * 数学作业批改结果; null when the server sent no items.
 */
@NotProguard
data class ItemData(var items: List<Item>? = null) : OutputData<Item> {
    /**
     * Returns the list as stored, null included.
     */
    override fun optItemList(): List<Item>? = items
}
