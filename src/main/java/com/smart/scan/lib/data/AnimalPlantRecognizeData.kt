/*
 * Wraps a list of AnimalPlant results as OutputData, handing back the tags list, which may be
 * null.
 */
package com.smart.scan.lib.data

import com.lib.base.annotation.NotProguard

@NotProguard
data class AnimalPlantRecognizeData(var tags: List<AnimalPlant>? = null) :
    OutputData<AnimalPlant> {

    override fun optItemList(): List<AnimalPlant>? {
        return tags
    }
}
