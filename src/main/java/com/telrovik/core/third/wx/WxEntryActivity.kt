/*
 * Invisible activity that receives WeChat login callbacks. Each intent, at creation or redelivery,
 * goes with a locally made IWXAPI to WechatRespHandler.dispatchIntent. The response then reaches
 * onResp, which passes it to handleAuthResponse before finishing.
 */
package com.telrovik.core.third.wx

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.galdetix.login.wechat.WechatRespHandler
import com.telrovik.os.AppConfig
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import com.tencent.mm.opensdk.openapi.WXAPIFactory

/**
 * 微信登录回调入口
 *
 * 本身不渲染任何视图，仅充当 IWXAPIEventHandler 的接收端：
 * 把回调 Intent 交给 [WechatRespHandler] 处理，
 * 处理完 [BaseResp] 后调用 finish() 立即销毁。
 */
open class WxEntryActivity : Activity(), IWXAPIEventHandler {
    private var api: IWXAPI? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Builds its own handle, independent of WxApi's shared one and of WxApi's registered flag.
        api = WXAPIFactory.createWXAPI(this, AppConfig.WX_APP_ID, true)
        intent?.let { data ->
            api?.let { WechatRespHandler.dispatchIntent(data, this, it) }
        }
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // Redelivered callbacks reuse the handle from onCreate; setIntent is not called, so
        // getIntent still returns the first intent.
        intent?.let { data ->
            api?.let { WechatRespHandler.dispatchIntent(data, this, it) }
        }
    }

    override fun onReq(req: BaseReq?) {
        // 不处理请求，直接关闭
        finish()
    }

    override fun onResp(resp: BaseResp?) {
        WechatRespHandler.handleAuthResponse(resp)
        finish()
    }
}
