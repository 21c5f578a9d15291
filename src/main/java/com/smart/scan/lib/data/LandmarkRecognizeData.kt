/*
 * Wraps a possibly null list of Landmark results as OutputData; a null list is returned unchanged
 * by optItemList.
 */
package com.smart.scan.lib.data

import com.lib.base.annotation.NotProguard

@NotProguard
data class LandmarkRecognizeData(var tags: List<Landmark>? = null) : OutputData<Landmark> {

    override fun optItemList(): List<Landmark>? {
        return tags
    }
}
