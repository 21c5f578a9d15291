/*
 * Holds a nullable, mutable list of RecordTaskItem entries, defaulting to null.
 */
package com.telrovik.core.bean

import com.lib.base.annotation.NotProguard

@NotProguard
data class RecordTasksData(
    var tasks: MutableList<RecordTaskItem>? = null
)
