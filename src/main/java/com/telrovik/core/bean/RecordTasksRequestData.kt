/*
 * Carries a nullable mutable list of taskIds strings, null by default.
 */
package com.telrovik.core.bean

import com.lib.base.annotation.NotProguard

@NotProguard
data class RecordTasksRequestData(

    var taskIds: MutableList<String>? = null
)
