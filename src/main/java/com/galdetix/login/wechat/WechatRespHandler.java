/*
 * Receives WeChat responses and turns an authorization result into a callback event.
 * dispatchIntent feeds an incoming intent to the SDK, which calls the given event handler. The
 * callback lives in a static weak reference set by setCallback, so it is shared across all logins
 * and only one pending callback exists at a time.
 */
package com.galdetix.login.wechat;

import android.content.Intent;

import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.zendevan.library1.UserCenter2345Manager;
import com.zendevan.library1.model.CommonV4Response;
import com.zendevan.library1.model.LoginModelV4;
import com.zendevan.library1.network.callback.JsonCallback;
import com.zendevan.library1.network.request.UserCenterRequest;
import com.zendevan.library1.statistics.UcLoginStatisticsUtils;
import com.zendevan.library1.thirdpart.IThirdPartAuthCallback;
import com.zendevan.library1.thirdpart.IThirdPartCallback;
import com.zendevan.library1.thirdpart.ThirdPartLoginCallback;
import com.zendevan.library1.util.UcLog;

import java.lang.ref.WeakReference;

/**
 * 处理微信的各种响应
 *
 */
public class WechatRespHandler {
	private static final String TAG = "WxLoginRespHandler";

	private static final int LOGIN_TYPE = 4;//微信登录
	
	public static final String STATE = "2345_uc_wx_login_resp_state";
	
	/**
	 * Cleared once an authorization response reaches a live callback, so repeated responses for
	 * the same request are ignored.
	 */
	private static WeakReference<IThirdPartCallback> callbackRef;

	/**
	 * 处理微信拉起进程的相应事件
	 *
	 * @param intent
	 * @param eventHandler 实例用来处理微信的响应
	 */
	public static void dispatchIntent(Intent intent, IWXAPIEventHandler eventHandler, IWXAPI api) {
		if (intent == null || eventHandler == null || api == null) {
			return;
		}
		
		// Exceptions thrown by the SDK while handling the intent are printed and swallowed, so the
		// caller gets no signal.
		try {
			api.handleIntent(intent, eventHandler);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 处理微信发送过来的授权结果
	 *
	 * @param baseResp
	 */
	public static void handleAuthResponse(BaseResp baseResp) {
		// Non-authorization responses only record the wx unavailable event and leave the pending
		// callback in place.
		if (!(baseResp instanceof SendAuth.Resp)) {
            UcLoginStatisticsUtils.sendLoginPageEvent("wxlogin", "wx", "unavailable");
			return;
		}
		
		SendAuth.Resp resp = (SendAuth.Resp) baseResp;
		
		IThirdPartCallback callback = null;
		if (callbackRef != null) {
			callback = callbackRef.get();
		}
		// If the callback was never set or has been collected, the response is dropped and the
		// reference is kept.
		if (callback == null) {
			return;
		}
		callbackRef = null;
		
		if (resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
			callback.onCancel();
			return;
		}
		
		if (resp.errCode != BaseResp.ErrCode.ERR_OK) {
            UcLoginStatisticsUtils.sendLoginPageEvent("wxlogin", "wx", "unavailable");
			callback.onFailed(resp.errCode, true);
			return;
		}
		
		// Checked before ThirdPartLoginCallback, so a callback implementing both gets the raw code
		// without a server login, the opposite precedence to QqLogin.
		if (callback instanceof IThirdPartAuthCallback) {
			((IThirdPartAuthCallback) callback).onAuthSuccess("weixin", resp.code);
			return;
		}
		
		// A callback of neither type gets no report at all, although the pending reference was
		// already cleared above.
		if (callback instanceof ThirdPartLoginCallback) {
			final ThirdPartLoginCallback l = (ThirdPartLoginCallback) callback;
			UserCenterRequest request = UserCenter2345Manager.getInstance().wxThirdLogin(resp.code);
			if (request == null) {
				callback.onFailed(-1, true);
				return;
			}
			
			// A null reply fails with -1, a non-success reply passes its own code, and only a
			// transport error records the usercenter unavailable event.
			request.execute(new JsonCallback<CommonV4Response<LoginModelV4>>() {
				@Override
				public void onError(Exception error) {
					UcLoginStatisticsUtils.sendLoginPageEvent("wxlogin", "usercenter", "unavailable");
					UcLog.d(TAG, "WX登录 onError----> " + (error == null ? "" : error.getMessage()));
					
					if (l != null) {
						l.onFailed(-1,true);
					}
				}

				@Override
				public void onResponse(CommonV4Response<LoginModelV4> response) {
					super.onResponse(response);
					
					UcLog.d(TAG, "WX登录 onResponse----> " + response);
					
					if (l != null) {
						if (response == null) {
							l.onFailed(-1,true);
						} else {
							if (response.isSuccess()) {
								l.onLoginNetSuccess(response.data, LOGIN_TYPE);
							} else {
								l.onFailed(response.code,true);
							}
						}
					}
				}
			});
		}
		return;
	}
	
	public static void setCallback(IThirdPartCallback callback) {
		callbackRef = new WeakReference<IThirdPartCallback>(callback);
	}
}
