/*
 * Pairs a scan's image angle and original size with its FileScanImage list, which optItemList
 * returns as is, possibly null.
 */
package com.smart.scan.lib.data

import com.lib.base.annotation.NotProguard

@NotProguard
data class FileScanData(var imageAngle: Int,
                        var originWidth: Int,
                        var originHeight: Int,
                        var imageList: MutableList<FileScanImage>? = null) : OutputData<FileScanImage> {
    override fun optItemList(): List<FileScanImage>? = imageList
}
