/*
 * Sends the account requests and maps each raw response onto a RequestCallback. Each request is
 * enqueued inside an Observable subscribed on the io scheduler, so the enqueue itself starts off
 * the calling thread. A success code reaches onSuccess, and any other server code reaches onFail
 * with that code. A missing response or a transport error reaches onFail with -1, which callers
 * use to tell network trouble from a refusal. onCompleted follows in every case.
 */
package com.lib.account.api

import com.lib.account.data.UserInfoData
import com.lib.http.Call
import com.lib.http.Callback
import com.lib.http.ProxyFactory
import com.lib.http.RequestCallback
import com.lib.http.bean.Response
import com.lib.statistics.utils.DeviceInfoUtils
import rx.Observable
import rx.Subscriber
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers
import app.service.ServiceProvider

object AccountService {
    /**
     * Built once when the object is first used and shared by every request.
     */
    private val api = ProxyFactory.ProxyFactoryBuilder().build().create(AccountApi::class.java)

    private fun getApi(): AccountApi = api

    @JvmStatic
    fun requestUserInfo(callback: RequestCallback<UserInfoData>?, reportInstall: Boolean = true) {
        Observable.create<Any> { subscriber -> getApi().enqueueUserInfo(callback, reportInstall, subscriber) }.observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribe()
    }

    @JvmStatic
    fun requestLogout(callback: RequestCallback<Any>?) {
        Observable.create<Any> { subscriber -> getApi().enqueueLogout(callback, subscriber) }.observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribe()
    }

    private fun AccountApi.enqueueUserInfo(callback: RequestCallback<UserInfoData>?, reportInstall: Boolean, subscriber: Subscriber<*>) {
        // A null Call from the proxy means nothing is enqueued and the callback is never invoked.
        getUserInfo()?.enqueue(UserInfoResponseCallback(callback, reportInstall))
    }

    private fun AccountApi.enqueueLogout(callback: RequestCallback<Any>?, subscriber: Subscriber<*>) {
        logout()?.enqueue(LogoutResponseCallback(callback))
    }

    class UserInfoResponseCallback(private val callback: RequestCallback<UserInfoData>?, private val reportInstall: Boolean) : Callback<Response<UserInfoData>> {
        override fun onResponse(call: Call<Response<UserInfoData>>?, response: Response<UserInfoData>?) {
            if (response != null) {
                if (ProxyFactory.isSuccessCode(response.code)) {
                    // The caller hears of success before the uid flags are updated and the install
                    // report is checked.
                    callback?.onSuccess(response.data)
                    DeviceInfoUtils.updateFirstGetUidFlags()
                    if (reportInstall) {
                        val provider = ServiceProvider.getMainService()
                        provider.checkReport()
                    }
                } else {
                    // A null server message becomes an empty string, so onFail never gets null
                    // from this path.
                    callback?.onFail(response.code, response.message ?: "")
                }
            } else {
                // Uses the same -1 code as a transport failure.
                callback?.onFail(-1, "no response")
            }
            callback?.onCompleted()
        }

        override fun onFailure(call: Call<Response<UserInfoData>>?, t: Throwable?) {
            callback?.onFail(-1, t?.message ?: "")
            callback?.onCompleted()
        }
    }

    class LogoutResponseCallback(private val callback: RequestCallback<Any>?) : Callback<Response<Any?>?> {
        override fun onResponse(call: Call<Response<Any?>?>?, response: Response<Any?>?) {
            if (response != null) {
                if (ProxyFactory.isSuccessCode(response.code)) {
                    // The logout payload is passed through unchanged; LogoutCallback ignores it.
                    callback?.onSuccess(response.data)
                } else {
                    callback?.onFail(response.code, response.message ?: "")
                }
            } else {
                callback?.onFail(-1, "no response")
            }
            callback?.onCompleted()
        }

        override fun onFailure(call: Call<Response<Any?>?>?, t: Throwable?) {
            callback?.onFail(-1, t?.message ?: "")
            callback?.onCompleted()
        }
    }
}
