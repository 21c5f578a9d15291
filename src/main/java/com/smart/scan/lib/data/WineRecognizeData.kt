/*
 * Wraps an optional list of Wine items and returns it as the OutputData item list.
 */
package com.smart.scan.lib.data

import com.lib.base.annotation.NotProguard

@NotProguard
data class WineRecognizeData(
        var wines: MutableList<Wine>? = null
) : OutputData<Wine> {

    override fun optItemList(): MutableList<Wine>? {
        return wines
    }
}
