/*
 * Bundles submitted text, its grading result and a task ID, all nullable.
 */
package com.smart.scan.lib.data.homework.en

import com.lib.base.annotation.NotProguard

@NotProguard
data class CompositionContext(
    var content: String?,
    var correctData: CorrectData?,
    var taskId: String?
)
