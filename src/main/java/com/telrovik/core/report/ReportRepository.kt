/*
 * Wraps the report endpoints in callback-style calls. Each public method starts an Observable
 * subscribed on the io scheduler only to issue the enqueue off the calling thread. Results reach
 * the caller solely through its RequestCallback, translated by the two response callback classes.
 */
package com.telrovik.core.report

import com.google.gson.JsonObject
import com.lib.http.Call
import com.lib.http.Callback
import com.lib.http.GlobalParams
import com.lib.http.ProxyFactory
import com.lib.http.RequestCallback
import com.lib.http.bean.Response
import kotlin.jvm.JvmStatic
import rx.Observable
import rx.Subscriber
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

object ReportRepository {

    /**
     * One proxy is built when the object is first used and is reused for every call.
     */
    private val apiService = ProxyFactory.ProxyFactoryBuilder().build().create(ReportApi::class.java)

    private fun getApi(): ReportApi {
        return apiService
    }

    @JvmStatic
    fun fetchNeedReport(callback: RequestCallback<NeedReportData?>?) {
        Observable.create<NeedReportData?> { em ->
            executeNeedReport(callback, em)
        }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io()).subscribe()
    }

    private fun executeNeedReport(callback: RequestCallback<NeedReportData?>?, em: Subscriber<in NeedReportData?>) {
        getApi().needReport()?.enqueue(NeedReportResponseCallback(callback))
    }

    @JvmStatic
    fun submitFinishReport(orderNo: String?, callback: RequestCallback<Any?>?) {
        Observable.create<Any?> { em ->
            executeFinishReport(orderNo, callback, em)
        }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io()).subscribe()
    }

    private fun executeFinishReport(orderNo: String?, callback: RequestCallback<Any?>?, em: Subscriber<in Any?>) {
        val params = JsonObject()
        // The body is a JSON object holding only the order number, encoded by GlobalParams before
        // posting.
        params.addProperty("orderNo", orderNo)

        getApi().finishReport(GlobalParams.encodeJson(params, false))?.enqueue(FinishReportResponseCallback(callback))
    }

    /**
     * Maps the raw response onto RequestCallback. A success code gives onSuccess with the data;
     * any other code gives onFail with that code and the message, or an empty string. A null
     * response gives onFail(-1, "no response"). onCompleted follows on every path.
     */
    private class NeedReportResponseCallback(private val callback: RequestCallback<NeedReportData?>?) : Callback<Response<NeedReportData>> {

        override fun onResponse(
            call: Call<Response<NeedReportData>>?,
            response: Response<NeedReportData>?
        ) {
            if (response != null) {
                if (ProxyFactory.isSuccessCode(response.code)) {
                    callback?.onSuccess(response.data)
                } else {
                    callback?.onFail(response.code, response.message ?: "")
                }
            } else {
                callback?.onFail(-1, "no response")
            }

            callback?.onCompleted()
        }

        override fun onFailure(call: Call<Response<NeedReportData>>?, t: Throwable?) {
            // Transport errors use code -1, the same as a null response, so callers cannot tell
            // the two apart by code alone.
            callback?.onFail(-1, t?.message ?: "")

            callback?.onCompleted()
        }
    }

    /**
     * Uses the same mapping as NeedReportResponseCallback. For example, a response with code 500
     * and a null message, if 500 is not a success code, yields onFail(500, "") and then
     * onCompleted.
     */
    private class FinishReportResponseCallback(private val callback: RequestCallback<Any?>?) : Callback<Response<Any>> {

        override fun onResponse(call: Call<Response<Any>>?, response: Response<Any>?) {
            if (response != null) {
                if (ProxyFactory.isSuccessCode(response.code)) {
                    callback?.onSuccess(response.data)
                } else {
                    callback?.onFail(response.code, response.message ?: "")
                }
            } else {
                callback?.onFail(-1, "no response")
            }

            callback?.onCompleted()
        }

        override fun onFailure(call: Call<Response<Any>>?, t: Throwable?) {
            callback?.onFail(-1, t?.message ?: "")

            callback?.onCompleted()
        }
    }
}
