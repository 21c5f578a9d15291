/*
 * Keeps one process-wide IWXAPI handle, created and registered lazily, and routes outgoing
 * requests and pay results through it. isPaySupported and sendRequest (and so pay) call
 * ensureRegistered first, so callers need no separate setup step. isWxInstalled does not register
 * and, with no handle yet, falls back to PackageUtils2 with the WeChat package name. Pay results
 * come back through WxPayEntryActivity, which calls postPayResult to post a WxPayRespEvent.
 */
package com.telrovik.core.third.wx

import app.service.postEvent
import com.google.gson.JsonObject
import com.lib.base.util.ktx.getString
import com.lib.base.util.PackageUtils2
import com.telrovik.os.AppConfig
import com.telrovik.os.AppRuntime
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import event.WxPayRespEvent

/**
 * 微信 SDK 封装
 *
 * 负责：
 * - 初始化 IWXAPI（registerApp）
 * - 发送请求 / 支付请求
 * - 把支付结果转化为事件派发
 */
object WxApi {

    /** 微信 App 包名 */
    const val WECHAT_PACKAGE = "com.tencent.mm"

    /**
     * Stays null until ensureRegistered runs; unregister keeps this handle, so later isWxInstalled
     * calls still go through it.
     */
    private var api: IWXAPI? = null
    /**
     * Lets createWXAPI and registerApp run once per registration; unregister clears it, so the
     * next ensureRegistered builds a fresh handle.
     */
    private var registered = false

    /** 当前设备是否安装了微信 */
    @JvmStatic
    fun isWxInstalled(): Boolean {
        val currentApi = api
        if (currentApi != null) {
            return currentApi.isWXAppInstalled
        }
        return PackageUtils2.isPackageInstalled(AppRuntime.context, WECHAT_PACKAGE)
    }

    /** 当前微信版本是否满足所需的最低 SDK 版本 */
    @JvmStatic
    fun isPaySupported(): Boolean {
        ensureRegistered()
        val currentApi = api ?: return false
        // Compares the installed app's reported support level with a fixed minimum; returns false
        // when no handle exists.
        return currentApi.wxAppSupportAPI >= 0x27000D00
    }

    /** 保证 SDK 已注册；通过标志位保证只注册一次 */
    @JvmStatic
    fun ensureRegistered() {
        if (registered) return
        api = WXAPIFactory.createWXAPI(AppRuntime.context, AppConfig.WX_APP_ID, true)
        api?.registerApp(AppConfig.WX_APP_ID)
        registered = true
    }

    /** 取消注册 */
    @JvmStatic
    fun unregister() {
        if (registered) {
            api?.unregisterApp()
            registered = false
        }
    }

    /**
     * 发送请求，transaction 设为当前时间戳
     */
    @JvmStatic
    fun sendRequest(req: BaseReq?) {
        ensureRegistered()
        // Stamps the current millisecond time as the transaction id; a null req skips stamping and
        // is still passed to sendReq.
        req?.transaction = System.currentTimeMillis().toString()
        api?.sendReq(req)
    }

    /**
     * 发起微信支付请求，参数为包含支付字段的 JSON 对象。
     */
    @JvmStatic
    fun pay(params: JsonObject?) {
        if (params == null) return
        val req = PayReq()
        // Each absent key becomes an empty string rather than stopping the call, so a PayReq is
        // sent even when params are incomplete; only a null params object stops it.
        req.appId = params.getString("appId", "")
        req.partnerId = params.getString("partnerId", "")
        req.prepayId = params.getString("prepayId", "")
        req.packageValue = params.getString("packageValue", "")
        req.nonceStr = params.getString("nonceStr", "")
        req.timeStamp = params.getString("timeStamp", "")
        req.sign = params.getString("sign", "")
        req.signType = params.getString("signType", "")
        sendRequest(req)
    }

    /** 由支付回调 Activity 调用，把支付结果转化为事件 */
    @JvmStatic
    fun postPayResult(errCode: Int) {
        postEvent(WxPayRespEvent(errCode))
    }
}
