/*
 * Holds one nullable code string with no default, so callers must supply it.
 */
package com.telrovik.core.bean

import com.lib.base.annotation.NotProguard

@NotProguard
data class RecordToTextRequestData(
    var code: String?
)
