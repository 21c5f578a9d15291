/*
 * Pairs each negative numeric error code with its message string, one CODE_/MSG_ pair per kind of
 * failure. An oversized file has its own code, -4, kept apart from the general input-check
 * failure, -3.
 */
package app.ocr

object ErrorCodes {

    /**
     * 文件上传失败
     */
    const val CODE_UPLOAD_FAILED = -1
    const val MSG_UPLOAD_FAILED = "文件上传失败"

    /**
     * 业务（context）异常
     */
    const val CODE_CONTEXT_ERROR = -2
    const val MSG_CONTEXT_ERROR = "context error"

    /**
     * 输入参数校验失败
     * - 文件大小超限使用单独业务码 [CODE_FILE_TOO_LARGE]
     */
    const val CODE_INPUT_CHECK_FAILED = -3
    const val MSG_INPUT_CHECK_FAILED = "input check failed"

    /**
     * 文件大小超限
     */
    const val CODE_FILE_TOO_LARGE = -4
    const val MSG_FILE_TOO_LARGE = "文件过大"

    /**
     * 未知行为
     */
    const val CODE_UNKNOWN_ACTION = -5
    const val MSG_UNKNOWN_ACTION = "未知行为"

    /**
     * 不支持该功能
     */
    const val CODE_UNSUPPORTED = -999
    const val MSG_UNSUPPORTED = "不支持该功能"
}
