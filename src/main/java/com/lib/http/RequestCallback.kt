/*
 * Receives a request's result: onSuccess is required, while the failure and completion hooks
 * default to no-ops.
 */
package com.lib.http

interface RequestCallback<in T> {
    fun onSuccess(data: T?)
    fun onFail(code: Int, message: String? = "failed") {}
    fun onCompleted() {}

}
