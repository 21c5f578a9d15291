/*
 * Starts WeChat sign-in by sending an authorization request through the SDK, then hands the
 * callback to WechatRespHandler, which receives the SDK response and reports the outcome. The
 * callback field keeps that callback strongly reachable, since the handler holds it only weakly.
 */
package com.galdetix.login.wechat;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.zendevan.library1.UserCenterConfig;
import com.zendevan.library1.thirdpart.IThirdPartCallback;
import com.zendevan.library1.thirdpart.ThirdPartLoginInterface;
import com.zendevan.library1.util.ContextUtils;

public class WechatLogin implements ThirdPartLoginInterface {

	private IWXAPI wxApi;
	private IThirdPartCallback callback;
	
	public WechatLogin(Context context, IThirdPartCallback callback) {
		if (context == null) {
			return;
		}
		wxApi = WXAPIFactory.createWXAPI(context.getApplicationContext(), UserCenterConfig.WECHAT_APP_ID, true);
		this.callback = callback;
	}
	
	/**
	 * Empty because WeChat results reach WechatRespHandler rather than an activity result.
	 */
	@Override
	public void handleActivityResult(int requestCode, int resultCode, Intent intent) {
	}
	
	@Override
	public void login(Activity context) {
		if (callback != null) {
			callback.onStart();
		}
		
		if (!ContextUtils.checkContext(context) || wxApi == null) {
			if (callback != null) {
				callback.onFailed(-1, true);
			}
			return;
		}
		
		if (!wxApi.isWXAppInstalled()) {
			Toast.makeText(context.getApplicationContext(), "请安装微信", Toast.LENGTH_SHORT).show();
			if (callback != null) {
				// The only failure here reported with false as its second argument, after a toast
				// asking the user to install WeChat.
				callback.onFailed(-1, false);
			}
			return;
		}
		
		wxApi.registerApp(UserCenterConfig.WECHAT_APP_ID);
		SendAuth.Req req = new SendAuth.Req();
		req.scope = "snsapi_userinfo";
		req.state = WechatRespHandler.STATE;
		wxApi.sendReq(req);
		
		// Registered after sendReq and replacing any earlier callback; removeCallBack later clears
		// only this class's field, so the handler's weak reference may still resolve until the
		// callback is collected.
		WechatRespHandler.setCallback(callback);
	}
	
	@Override
	public void logout(Context context) {
		if (wxApi != null) {
			wxApi.unregisterApp();
		}
	}
	
	@Override
	public void removeCallBack() {
		callback = null;
	}
}
