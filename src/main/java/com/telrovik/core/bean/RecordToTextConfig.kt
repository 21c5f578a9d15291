/*
 * Wraps a nullable list of Language entries that has no default, so callers must pass it.
 */
package com.telrovik.core.bean

import com.lib.base.annotation.NotProguard

@NotProguard
data class RecordToTextConfig(
    var languages: List<Language>?
)
