package app.feature.data

import com.telrovik.core.bean.TaskResult

/**
 * True when no sync flag is set, when a sync result is empty, or when an async result has no task id.
 */
fun TaskResult?.isTaskDone(): Boolean {
    if (this == null) {
        return false
    }
    // Sync true: done only when result is empty. Sync false: done only when taskId is empty. Null
    // sync counts as done.
    if (sync != null) {
        if (sync == true) {
            if (result.isNullOrEmpty()) {
                return true
            }
        }
        if (sync != false) {
            return false
        }
        if (!taskId.isNullOrEmpty()) {
            return false
        }
    }
    return true
}
