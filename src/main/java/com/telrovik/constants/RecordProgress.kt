/*
 * Encodes record-task stages as Ints 0 to 4, with a check for stages still running.
 */
package com.telrovik.constants

/**
 * 录音处理进度状态。
 */
annotation class RecordProgress {
    companion object {
        /** 尚未开始。 */
        const val P_NOT_START: Int = 0

        /** 已开始。 */
        const val P_STARTED: Int = 1

        /** 等待查询结果。 */
        const val P_WAIT_QUERY: Int = 2

        /** 已完成。 */
        const val P_FINISHED: Int = 3

        /** 任务失败。 */
        const val P_TASK_FAILED: Int = 4

        /**
         * 判定当前任务是否处于仍在执行的状态。
         *
         * @return true 表示任务仍在进行中，否则 false。
         */
        fun isStartedOrWaiting(@RecordProgress progress: Int?): Boolean {
            // Only 1 and 2 count; null, P_FINISHED (3), P_TASK_FAILED (4) or any other number
            // gives false.
            return progress != null && (progress == P_STARTED || progress == P_WAIT_QUERY)
        }
    }
}
