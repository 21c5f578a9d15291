/*
 * Invisible activity that receives WeChat pay callbacks through IWXAPI.handleIntent, which calls
 * back onReq or onResp on this activity. onResp forwards the error code of responses whose type is
 * 5 to WxApi.postPayResult, then finishes for every response. onReq only logs.
 */
package com.telrovik.core.third.wx

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.util.Log
import com.telrovik.os.AppConfig
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import com.tencent.mm.opensdk.openapi.WXAPIFactory

/**
 * 微信支付回调入口
 *
 * 在 onCreate/onNewIntent 中调用 IWXAPI.handleIntent(intent, IWXAPIEventHandler) 分发回调，
 * 收到支付结果后通过 [WxApi.postPayResult] 转为事件，随后 finish()。
 */
open class WxPayEntryActivity : Activity(), IWXAPIEventHandler {

    private val tag = "BaseWXPayEntryActivity"
    private var wxApi: IWXAPI? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Log.i(tag, "onCreate: $this")
        try {
            wxApi = WXAPIFactory.createWXAPI(this, AppConfig.WX_APP_ID, true)
            // If creating the handle or handling the launch intent throws, the activity finishes
            // at once instead of waiting for onResp.
            wxApi?.handleIntent(intent, this)
        } catch (e: Exception) {
            e.printStackTrace()
            finish()
        }
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        Log.i(tag, "onNewIntent: $this, $intent")
        // Keeps getIntent in step with the latest callback; an exception below is only printed,
        // and the activity stays open.
        setIntent(intent)
        try {
            wxApi?.handleIntent(intent, this)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onReq(req: BaseReq?) {
        Log.i(tag, "onReq: $this, $req")
    }

    override fun onResp(resp: BaseResp?) {
        Log.i(tag, "onResp: $this, $resp")
        // A null resp or any other type is not forwarded, but still finishes the activity.
        if (resp?.type == 5) {
            Log.d(tag, "onPayFinish, $this, errCode = ${resp.errCode}")
            WxApi.postPayResult(resp.errCode)
        }
        finish()
    }
}
