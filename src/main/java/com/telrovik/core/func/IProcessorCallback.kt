/*
 * Callback that reports only whether a task succeeded, or its failure message.
 */
package com.telrovik.core.func

/**
 * 任务执行回调，这里不设置结果的数据
 */
interface IProcessorCallback {
    fun onSuccess()

    fun onFail(message: String?)
}
