package com.smart.scan.lib

/**
 * 基础扫描回调接口
 */
interface IScanCallback {

    /**
     * @param code 错误码
     */
    fun onFail(name: String, code: Int, message: String?)

    /**
     * Optional hook with an empty default; implementers override it only when needed.
     */
    fun onCompressSuccess(path: String?) {}

}
