/*
 * Pairs a nullable result and taskId; sync defaults to true but also accepts null.
 */
package com.telrovik.core.bean

import com.lib.base.annotation.NotProguard

@NotProguard
data class TaskResult(
    var sync: Boolean? = true,

    var result: String?,

    var taskId: String?,
)
