/*
 * A mutable holder for one nullable file string, which is null by default.
 */
package com.smart.scan.lib.data

import com.lib.base.annotation.NotProguard

@NotProguard
data class UploadFileData(
        var file: String? = null
)
