/*
 * Holds the fixed string keys under which results are placed in response data.
 */
package app.ocr

/**
 * 响应数据 key 常量
 */
object ResponseKeys {
    const val REQUEST = "request"
    const val SUCCESS = "success"
    const val FAIL = "fail"
    const val DOCUMENT = "document"
}
