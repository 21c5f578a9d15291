/*
 * Runs QQ sign-in through the Tencent SDK and reports each outcome to the IThirdPartCallback held
 * in a field. login() starts authorization with the shared uiListener, and the host activity must
 * forward its result to handleActivityResult so the SDK can fire that listener. For a JSON result,
 * the access token goes straight to an IThirdPartAuthCallback; for a ThirdPartLoginCallback,
 * loginWithAccessToken first exchanges it with the server.
 */
package com.galdetix.login.qq;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.zendevan.library1.UserCenter2345Manager;
import com.zendevan.library1.UserCenterConfig;
import com.zendevan.library1.model.CommonV4Response;
import com.zendevan.library1.model.LoginModelV4;
import com.zendevan.library1.network.callback.JsonCallback;
import com.zendevan.library1.network.request.UserCenterRequest;
import com.zendevan.library1.statistics.UcLoginStatisticsUtils;
import com.zendevan.library1.thirdpart.IThirdPartAuthCallback;
import com.zendevan.library1.thirdpart.IThirdPartCallback;
import com.zendevan.library1.thirdpart.ThirdPartLoginCallback;
import com.zendevan.library1.thirdpart.ThirdPartLoginInterface;
import com.zendevan.library1.util.ContextUtils;
import com.zendevan.library1.util.UcLog;

import org.json.JSONException;
import org.json.JSONObject;

public class QqLogin implements ThirdPartLoginInterface {
	
	private static final int LOGIN_TYPE = 5;//QQ登录
	
	private Tencent tencent;
	private IThirdPartCallback callback;
	
	/**
	 * With a null context both fields stay null, so login() later reports nothing, not even
	 * onStart.
	 */
	public QqLogin(Context context, IThirdPartCallback callback) {
		if (context == null) {
			return;
		}
		tencent = Tencent.createInstance(UserCenterConfig.QQ_APP_ID, context.getApplicationContext());
		this.callback = callback;
	}
	
	/**
	 * 使用第三方账号登录
	 * @param jsonObject QQ授权结果
	 */
	private void loginWithAccessToken(JSONObject jsonObject, final ThirdPartLoginCallback callback){
		if (jsonObject == null){
			if (callback != null){
				callback.onFailed(-1,true);
			}
			return;
		}
		
		try {
			// A missing access_token throws JSONException, which the catch below reports as
			// onFailed(-1, true).
			String tocken = jsonObject.getString("access_token");
			
			UserCenterRequest request = UserCenter2345Manager.getInstance().qqThirdLogin(tocken);
			if (request == null) {
				if (callback != null) {
					callback.onFailed(-1, true);
				}
				return;
			}
			
			// Only a transport error records the usercenter unavailable event; a null reply fails
			// with -1 and a non-success reply passes its own code to onFailed.
			request.execute(new JsonCallback<CommonV4Response<LoginModelV4>>() {
				@Override
				public void onError(Exception error) {
                    UcLoginStatisticsUtils.sendLoginPageEvent("qqlogin", "usercenter", "unavailable");

					UcLog.i("QQ登录 onError----> " + (error == null ? "" : error.getMessage()));
					
					if (callback != null) {
						callback.onFailed(-1,true);
					}
				}

				@Override
				public void onResponse(CommonV4Response<LoginModelV4> response) {
					super.onResponse(response);

					UcLog.i("QQ登录 onResponse----> " + response);
					if (callback != null) {
						if (response == null) {
							callback.onFailed(-1,true);
						} else {
							if (response.isSuccess()) {
								callback.onLoginNetSuccess(response.data, LOGIN_TYPE);
							} else {
								callback.onFailed(response.code,true);
							}
						}
					}
				}
			});
		} catch (Exception e) {
			UcLog.i("JsonResult parse failed, " + e.getMessage());
			if (callback != null) {
				callback.onFailed(-1,true);
			}
		}
	}
	
	private final IUiListener uiListener = new IUiListener() {
		@Override
		public void onComplete(Object o) {
			UcLog.i("QQ授权 onComplete----> " + o.toString());
			if (o instanceof JSONObject) {
				JSONObject jo = (JSONObject) o;
				// Tested first, so a callback implementing both interfaces gets the server login,
				// not the raw token.
				if (callback instanceof ThirdPartLoginCallback) {
					loginWithAccessToken(jo, (ThirdPartLoginCallback) callback);
				} else if (callback instanceof IThirdPartAuthCallback) {
					try {
						// The token is handed over unchanged, with no server request.
						String tocken = jo.getString("access_token");
						((IThirdPartAuthCallback) callback).onAuthSuccess("qq", tocken);
					} catch (JSONException e) {
						e.printStackTrace();
						callback.onFailed(-1, true);
					}
				} else {
					// Also reached when callback is null, in which case nothing is reported.
					if (callback != null) {
						callback.onFailed(-1, true);
					}
				}
			} else {
				// The qq unavailable event is sent only when a callback is set, unlike in onError
				// below.
				if (callback != null) {
                    UcLoginStatisticsUtils.sendLoginPageEvent("qqlogin", "qq", "unavailable");
					callback.onFailed(-1, true);
				}
			}
		}

		@Override
		public void onError(UiError uiError) {
            UcLoginStatisticsUtils.sendLoginPageEvent("qqlogin", "qq", "unavailable");
            UcLog.i("QQ授权 onError----> " + uiError.errorDetail);
			if (callback != null) {
				callback.onFailed(-1, true);
			}
		}

		@Override
		public void onCancel() {
			UcLog.i("QQ授权 onCancel----> " + "onCancel");
			if (callback != null) {
				callback.onCancel();
			}
		}
	};
	
	/**
	 * Must be called from the host activity's result handling; uiListener fires only after the
	 * result is forwarded here, and other request codes are ignored.
	 */
	@Override
	public void handleActivityResult(int requestCode, int resultCode, Intent intent) {
		// QQ登录的请求码
		if (requestCode == 11101) {
			Tencent.onActivityResultData(requestCode, resultCode, intent, uiListener);
		}
	}
	
	@Override
	public void login(Activity context) {
		// onStart comes before the checks, so a failed precondition yields onStart and then
		// onFailed(-1, true).
		if (callback != null) {
			callback.onStart();
		}
		
		if (tencent == null || TextUtils.isEmpty(UserCenterConfig.QQ_APP_ID) || !ContextUtils.checkContext(context)) {
			if (callback != null) {
				callback.onFailed(-1, true);
			}
			return;
		}
		
		// The outcome arrives later through handleActivityResult and uiListener, not as a return
		// value.
		tencent.login(context, "all", uiListener);
	}
	
	@Override
	public void logout(Context context) {
		// Does nothing when the constructor got a null context; the callback field is left
		// untouched.
		if (tencent != null && context != null) {
			tencent.logout(context);
		}
	}
	
	@Override
	public void removeCallBack() {
		// Later SDK results are then dropped silently, since every callback use is null-guarded.
		callback = null;
	}
}
