/*
 * Tracks a task by its id, with an integer status and an optional result. Status starts at
 * STATUS_COMMITTED.
 */
package com.telrovik.core.bean

import com.lib.base.annotation.NotProguard

@NotProguard
data class RecordTaskItem(
    var taskId: String? = null,
    var status: Int = 0, // 状态  0提交，1处理中，2处理完毕 3错误
    var result: String? = null) {
    companion object {

        /**
         * These names match the inline status comment, but nothing stops status holding other
         * numbers.
         */
        const val STATUS_COMMITTED = 0
        const val STATUS_PROCESSING = 1
        const val STATUS_OK = 2
        const val STATUS_FAILED = 3
    }


}
