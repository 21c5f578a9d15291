/*
 * Connects the PhoneNumberAuthHelper one-tap SDK to the login fallback flow through the
 * FallbackListener methods. showAuthPage first asks the SDK for the masked phone number and, on
 * success, opens AliPhoneNumberAuthActivity. That page later calls requestLoginToken, which
 * fetches a token and hands it to the callback as a small JSON string. Both paths create the
 * shared authHelper lazily on first use and report their outcomes through the single callBack
 * passed to setCallback, which may be null. While a request is in flight, a loading dialog from
 * LoginFallbackManager may be shown, and the result handlers dismiss it.
 */
package com.zendevan.fastverify.ali;

import android.content.Context;
import android.text.TextUtils;

import com.mobile.auth.gatewayauth.OnLoginPhoneListener;
import com.mobile.auth.gatewayauth.PhoneNumberAuthHelper;
import com.mobile.auth.gatewayauth.TokenResultListener;
import com.mobile.auth.gatewayauth.model.LoginPhoneInfo;
import com.mobile.auth.gatewayauth.model.TokenRet;
import com.zendevan.library1.UserCenterConfig;
import com.zendevan.library1.statistics.UcLoginStatisticsUtils;
import com.zendevan.library1.util.JsonUtils;
import com.zendevan.library1.util.UcLog;
import com.zendevan.login.FallbackListener;
import com.zendevan.login.FastVerifyCallback;
import com.zendevan.login.LoginFallbackManager;

import org.json.JSONObject;

public class AliFastVerifyProvider implements FallbackListener {

    /**
     * Created by initAuthHelper on the first showAuthPage or requestLoginToken call and reused
     * after that; it stays null when getInstance throws.
     */
    private PhoneNumberAuthHelper authHelper;
    /**
     * Every use below is null-checked, so outcomes that arrive before setCallback has run are
     * dropped rather than crashing.
     */
    private FastVerifyCallback callBack;

    @Override
    public void setCallback(FastVerifyCallback callBack) {
        this.callBack = callBack;
    }

    @Override
    public void showAuthPage(Context context) {
        // A null context can neither create the helper nor start the page, so this counts as an
        // enter failure at once.
        if (context == null) {
            if (callBack != null) {
                callBack.onEnterFailed();
            }
            return;
        }
        if (authHelper == null) {
            initAuthHelper(context);
        }
        if (authHelper != null) {
            // The loading dialog is optional on this path, but both listener methods still call
            // dismissDialog.
            if (UserCenterConfig.isFastVerifyLoadingShow) {
                LoginFallbackManager.getInstance().showDialogSafely();
            }
            // Requests the masked number with a 3000 ms timeout; the result arrives in exactly one
            // of the two listener methods below.
            authHelper.getLoginMaskPhone(3000, new OnLoginPhoneListener() {
                @Override
                public void onGetFailed(String result) {
                    UcLog.i("onGetFailed, result = " + result);
                    UcLoginStatisticsUtils.sendLoginPageEvent("aliyqh", "", "failed");
                    UcLoginStatisticsUtils.sendLoginPageEvent("alilogin", "ali", "unavailable", "", "");
                    LoginFallbackManager.getInstance().dismissDialog();
                    if (callBack != null) {
                        callBack.onEnterFailed();
                    }
                }

                @Override
                public void onGetLoginPhone(LoginPhoneInfo info) {
                    UcLog.i("onGetLoginPhone, result = " + (info == null ? "" : info.toString()));
                    LoginFallbackManager.getInstance().dismissDialog();
                    // The info carries the phone number and the operator protocol name and URL,
                    // which the page needs as its extras.
                    if (info != null) {
                        UcLoginStatisticsUtils.sendLoginPageEvent("aliyqh", "", "success");
                        AliPhoneNumberAuthActivity.start(context, info);
                        if (callBack != null) {
                            callBack.onEnterSuccess();
                        }
                    } else {
                        UcLoginStatisticsUtils.sendLoginPageEvent("aliyqh", "", "failed");
                    }
                }
            });
        } else {
            // Helper creation failed and initAuthHelper swallowed the error, so the page cannot be
            // entered.
            UcLog.i("checkEnvAvailable FAILED");
            if (callBack != null) {
                callBack.onEnterFailed();
            }
        }
    }

    @Override
    public void requestLoginToken(Context context) {
        // On the token path a null context is reported as an unknown error, not as an enter
        // failure.
        if (context == null) {
            if (callBack != null) {
                callBack.onUnknownError();
            }
            return;
        }
        if (authHelper == null) {
            initAuthHelper(context);
        }
        if (authHelper != null) {
            // A token is requested only when the SDK reports the environment usable; otherwise the
            // callback gets code "-1" with a message.
            if (authHelper.checkEnvAvailable()) {
                LoginFallbackManager.getInstance().showDialogSafely();
                // Uses a 10-second timeout, and unlike showAuthPage this path always shows the
                // loading dialog.
                authHelper.getLoginToken(10 * 1000, new TokenResultListener() {
                    @Override
                    public void onTokenFailed(String result) {
                        UcLoginStatisticsUtils.sendLoginPageEvent("alilogin", "ali", "unavailable", "", "");
                        LoginFallbackManager.getInstance().dismissDialog();
                        UcLog.i("onTokenFailed, result = " + result);
                        if (callBack == null) {
                            return;
                        }
                        // The failure text is parsed as a TokenRet so that the SDK's own code and
                        // message reach onFailed; empty or unparsable text becomes onUnknownError
                        // instead.
                        if (TextUtils.isEmpty(result)) {
                            callBack.onUnknownError();
                            return;
                        }
                        TokenRet ret = JsonUtils.toObj(result, TokenRet.class);
                        if (ret == null) {
                            UcLog.i("Result parser error");
                            callBack.onUnknownError();
                            return;
                        }
                        callBack.onFailed(ret.getCode(), ret.getMsg());
                    }

                    @Override
                    public void onTokenSuccess(String result) {
                        UcLog.i("onTokenSuccess");
                        if (callBack == null) {
                            return;
                        }
                        if (TextUtils.isEmpty(result)) {
                            callBack.onUnknownError();
                            return;
                        }
                        TokenRet ret = JsonUtils.toObj(result, TokenRet.class);
                        if (ret == null) {
                            UcLog.i("Result parser error");
                            callBack.onUnknownError();
                            return;
                        }
                        // Only code "600000" is passed on as success, wrapped by buildTokenJson;
                        // any other code arriving in this handler is reported as an unknown error.
                        if (TextUtils.equals("600000", ret.getCode())) {
                            callBack.onSuccess(buildTokenJson(ret));
                        } else {
                            UcLog.i("Result code error, code = " + ret.getCode());
                            callBack.onUnknownError();
                        }
                    }
                });
            } else {
                UcLog.i("checkEnvAvailable FAILED");
                if (callBack != null) {
                    callBack.onFailed("-1", "环境检查失败");
                }
            }
        }
    }

    @Override
    public void finishAuthPage() {
        AliPhoneNumberAuthActivity.finishActivity();
    }

    /**
     * Produces a one-field JSON object, for example {"accessToken":"abc"} for the token abc; a
     * null ret gives an empty string.
     */
    private String buildTokenJson(TokenRet ret) {
        if (ret == null) {
            return "";
        }
        JSONObject object = new JSONObject();
        try {
            object.put("accessToken", ret.getToken());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return object.toString();
    }

    /**
     * Catching Throwable means that errors as well as exceptions from SDK setup are only printed,
     * so a failing getInstance leaves authHelper null for the callers' checks.
     */
    private void initAuthHelper(Context context) {
        if (context == null) {
            return;
        }
        try {
            authHelper = PhoneNumberAuthHelper.getInstance(context);
            authHelper.setAuthSDKInfo(UserCenterConfig.sAliPhoneAuthSecret);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
}
