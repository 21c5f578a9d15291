/*
 * Carries one result string as OutputData; optItemList always returns null since it has no items.
 */
package com.smart.scan.lib.data

import com.lib.base.annotation.NotProguard

@NotProguard
data class FileData(var result: String? = null,
) : OutputData<OutputItemData> {
    override fun optResult(): String? = result

    override fun optItemList(): List<OutputItemData>? = null
}
