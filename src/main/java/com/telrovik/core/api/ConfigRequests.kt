/*
 * Wraps the three configuration endpoints in fire-and-forget requests that report to a
 * RequestCallback. Each public method creates an Observable whose block runs on an RxJava IO
 * thread, gets a Call from ApiProvider.configApi and enqueues it. The enqueued callback then calls
 * onSuccess or onFail, followed by onCompleted, once per reply.
 */
package com.telrovik.core.api

import androidx.collection.ArrayMap
import com.google.gson.JsonObject
import com.lib.http.Call
import com.lib.http.Callback
import com.lib.http.GlobalParams
import com.lib.http.ProxyFactory
import com.lib.http.RequestCallback
import com.lib.http.bean.Response
import com.telrovik.core.bean.HomeInfoEntity
import com.telrovik.core.bean.ToolInfoEntity
import com.telrovik.core.func.TrialHelper
import rx.Observable
import rx.Subscriber
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

/**
 * 配置类请求合集：统一管理首页配置、工具信息、功能授权
 * 调用方式：ConfigRequests.fetchHomeConfig(callback) / fetchToolsInfo(callback) / featureAuth(type, statisticsType, cb) / featureAuthFrom(type, statisticsType, fromSType, cb)
 */
object ConfigRequests {

    /**
     * 拉取工具信息接口 /app/config/tools
     */
    @JvmStatic
    fun fetchToolsInfo(callback: RequestCallback<ToolInfoEntity>?) {
        // subscribeOn(Schedulers.io()) runs the create block, and so runToolsInfo, on an IO thread
        // instead of the caller's thread.
        Observable.create<Any> { subscriber -> runToolsInfo(callback, subscriber) }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribe()
    }

    /**
     * 功能授权/类型流转统计接口 /app/feature/auth
     * @param type 功能类型
     * @param statisticsType 统计归类
     */
    @JvmStatic
    fun featureAuth(type: String?, statisticsType: String?, callback: RequestCallback<Any>) {
        // A null fromSType leaves that key out of the body, because runFeatureAuth adds it only
        // when it is non-empty.
        featureAuthFrom(type, statisticsType, null, callback)
    }

    /**
     * 功能授权（带 fromSType）
     */
    @JvmStatic
    fun featureAuthFrom(type: String?, statisticsType: String?, fromSType: String?, callback: RequestCallback<Any>) {
        Observable.create<Any> { subscriber -> runFeatureAuth(type, statisticsType, fromSType, callback, subscriber) }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribe()
    }

    /**
     * 获取首页配置 /app/config/index
     */
    @JvmStatic
    fun fetchHomeConfig(callback: RequestCallback<HomeInfoEntity>?) {
        Observable.create<Any> { subscriber -> runHomeConfig(callback, subscriber) }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribe()
    }

    /**
     * If getHomeConfig() returns a null Call, nothing is enqueued and the callback is never
     * called.
     */
    private fun runHomeConfig(callback: RequestCallback<HomeInfoEntity>?, subscriber: Subscriber<*>) {
        val call = ApiProvider.configApi.getHomeConfig()
        call?.enqueue(object : Callback<Response<HomeInfoEntity?>> {
            override fun onResponse(call: Call<Response<HomeInfoEntity?>>?, response: Response<HomeInfoEntity?>?) {
                if (response != null) {
                    // A code that isSuccessCode rejects goes to onFail with that code and the
                    // message, or "" when the message is null.
                    if (ProxyFactory.isSuccessCode(response.getCode())) {
                        callback?.onSuccess(response.getData())
                    } else {
                        callback?.onFail(response.getCode(), response.getMessage() ?: "")
                    }
                } else {
                    // -1 stands for both a null reply here and a transport failure in onFailure.
                    callback?.onFail(-1, "no response")
                }
                // onCompleted runs after either branch, so it fires once per answered request.
                callback?.onCompleted()
            }

            override fun onFailure(call: Call<Response<HomeInfoEntity?>>?, e: Throwable?) {
                callback?.onFail(-1, e?.message ?: "")
                callback?.onCompleted()
            }
        })
    }

    /**
     * Follows the same flow as runHomeConfig for the tools endpoint, including no callback when
     * the Call is null.
     */
    private fun runToolsInfo(callback: RequestCallback<ToolInfoEntity>?, subscriber: Subscriber<*>) {
        val call = ApiProvider.configApi.getToolsInfo()
        call?.enqueue(object : Callback<Response<ToolInfoEntity?>> {
            override fun onResponse(call: Call<Response<ToolInfoEntity?>>?, response: Response<ToolInfoEntity?>?) {
                if (response != null) {
                    if (ProxyFactory.isSuccessCode(response.getCode())) {
                        callback?.onSuccess(response.getData())
                    } else {
                        callback?.onFail(response.getCode(), response.getMessage() ?: "")
                    }
                } else {
                    callback?.onFail(-1, "no response")
                }
                callback?.onCompleted()
            }

            override fun onFailure(call: Call<Response<ToolInfoEntity?>>?, e: Throwable?) {
                callback?.onFail(-1, e?.message ?: "")
                callback?.onCompleted()
            }
        })
    }

    /**
     * Unlike the other two requests, the callback here is non-null and is invoked without safe
     * calls.
     */
    private fun runFeatureAuth(type: String?, statisticsType: String?, fromSType: String?, callback: RequestCallback<Any>, subscriber: Subscriber<*>) {
        val map = JsonObject()
        // Gson stores a null type or statisticsType as a JsonNull entry rather than skipping the
        // key.
        map.addProperty("type", type)
        map.addProperty("statisticsType", statisticsType)
        // Both null and "" are dropped, so featureAuthFrom("a", "b", "c") gives three entries and
        // featureAuth("a", "b") gives two.
        if (!fromSType.isNullOrEmpty()) {
            map.addProperty("fromSType", fromSType)
        }
        val header: MutableMap<String, String> = ArrayMap()
        // Holds the string form of TrialHelper.isTrialAvailable(), read at the moment the request
        // is built.
        header["Trialmode"] = TrialHelper.Companion.isTrialAvailable().toString()

        // If featureAuth returns a null Call, the also block is skipped and no callback fires.
        val call = ApiProvider.configApi.featureAuth(header, GlobalParams.encodeJson(map, false))?.also { function ->
            function.enqueue(object : Callback<Response<Any?>> {
                override fun onResponse(call: Call<Response<Any?>>?, response: Response<Any?>?) {
                    if (response == null) {
                        callback.onFail(-1, "no response")
                        callback.onCompleted()
                        return
                    }
                    // Success here means a code of exactly 200, not ProxyFactory.isSuccessCode as
                    // in the other requests.
                    if (response.getCode() == 200) {
                        callback.onSuccess(response.getData())
                    } else {
                        callback.onFail(response.getCode(), response.getMessage())
                    }
                    callback.onCompleted()
                }

                override fun onFailure(call: Call<Response<Any?>>?, throwable: Throwable) {
                    // The message is passed through unchanged and may be null, here and in onFail
                    // above.
                    callback.onFail(-1, throwable.message)
                    callback.onCompleted()
                }
            })
        }
    }
}
