/*
 * Routes HTTP outcomes to a RequestCallback and to the statistics service. Both handlers call
 * onFail or onSuccess, then onCompleted, and only then send a fail or success event tagged with
 * the lowercased type and the page name.
 */
package com.smart.scan.lib.request

import config.AppConfig
import app.service.ServiceProvider
import com.lib.http.RequestCallback
import com.lib.http.bean.Response
import com.lib.http.exception.ConvertException
import com.lib.service.data.WlbEvent

object ResultReporter {
    private fun reportFailure(type: String, pageName: String, code: Int, message: String) {
        ServiceProvider.getStatisticsService().sendEvent(
            WlbEvent("fail", type.lowercase(), pageName, column1 = code.toString(), column2 = message)
        )
    }

    private fun reportSuccess(type: String, pageName: String) {
        ServiceProvider.getStatisticsService().sendEvent(
            WlbEvent("success", type.lowercase(), pageName)
        )
    }

    private fun sendRequestEvent(type: String, pageName: String) {
        ServiceProvider.getStatisticsService().sendEvent(
            WlbEvent("request", type.lowercase(), pageName)
        )
    }

    fun <T> handleError(type: String, pageName: String, e: Throwable?, callback: RequestCallback<T>) {
        // Only in debug mode is a ConvertException replaced with the fixed message; otherwise the
        // exception's own message, which may be null, is passed on.
        if (AppConfig.debugMode && e is ConvertException) {
            callback.onFail(-1, "操作失败，请稍后重试")
        } else {
            callback.onFail(-1, e?.message)
        }
        callback.onCompleted()
        // The event always gets a non-null message, falling back to "unknown", even when the
        // callback received null.
        val errorMsg = e?.message ?: "unknown"
        reportFailure(type, pageName, -1, errorMsg)
    }

    fun <T> handleResponse(type: String, pageName: String, response: Response<T>?, callback: RequestCallback<T>) {
        // A response counts as success only when its data is non-null; a null response, or one
        // without data, fails with its code and message, falling back to -1 and "unknown".
        if (response?.data != null) {
            callback.onSuccess(response.data)
            callback.onCompleted()
            reportSuccess(type, pageName)
        } else {
            val status = response?.code ?: -1
            val msg = response?.message ?: "unknown"
            callback.onFail(status, msg)
            callback.onCompleted()
            reportFailure(type, pageName, status, msg)
        }
    }

    fun reportRequest(type: String, pageName: String) {
        sendRequestEvent(type, pageName)
    }
}
