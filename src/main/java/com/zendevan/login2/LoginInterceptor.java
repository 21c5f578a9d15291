/*
 * Holds one pending login request and replays it against a LoginApi. A prepare method records the
 * login type and its arguments in fields, setListener supplies the LoginApi, and execute then
 * dispatches on the stored type to the matching LoginApi call. The prepare methods overwrite the
 * shared fields without clearing the others, so only the fields set by the most recent prepare
 * call belong to the current type. startLogin and loginWithAccount are left to subclasses.
 */
package com.zendevan.login2;

import android.app.Activity;
import android.content.Context;

import androidx.fragment.app.FragmentActivity;

import com.zendevan.library1.util.UcLog;

public abstract class LoginInterceptor {
    private LoginApi listener;

    private String loginAccount;
    private String loginPassword;
    private String clientId;
    private String clientSecret;
    private String thirdPartyKey;

    /**
     * 0 means nothing has been prepared, so execute falls to the default branch and does nothing
     * until a prepare method sets a type from 1 to 6.
     */
    private int loginType = 0;
    private Context context;
    private int requestCode = 200;

    public abstract void startLogin();

    public abstract void loginWithAccount(String account, String password);

    /**
     * Does nothing without a listener. Types 3 and 4 need an Activity context and only log an
     * error otherwise. Type 6 needs a FragmentActivity and is skipped without any log otherwise.
     */
    public void execute() {
        if (listener != null) {
            switch (loginType) {
                case 1:
                    listener.loginWithCaptcha(context, requestCode);
                    break;
                case 2:
                    listener.loginByUserName(context, clientId, clientSecret);
                    break;
                case 3:
                    if (context instanceof Activity)
                        listener.loginByQQ((Activity) context);
                    else
                        UcLog.e("UCProtocolListener", "login by qq context is null or can not cast to activity");
                    break;

                case 4:
                    if (context instanceof Activity)
                        listener.loginByWeChat((Activity) context);
                    else
                        UcLog.e("UCProtocolListener", "login by wechat context is null or can not cast to activity");
                    break;
                case 5:
                    // Type 5 passes loginAccount and loginPassword on as the phone number and code
                    // that prepareAccountLogin stored in them.
                    listener.loginByPhoneCode(loginAccount, loginPassword);
                    break;
                case 6:
                    if (context instanceof FragmentActivity) {
                        listener.sendVerifyCode((FragmentActivity) context, loginAccount, thirdPartyKey, clientId, clientSecret);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    void prepareAccountLogin(String phone, String code) {
        loginType = 5;
        this.loginAccount = phone;
        this.loginPassword = code;
    }

    void prepareCodeLogin(Context context, int requestCode) {
        loginType = 1;
        this.context = context;
        this.requestCode = requestCode;
    }

    void prepareKeyLogin(Context context, String clientId, String clientSecret) {
        loginType = 2;
        this.context = context;
        this.clientId = clientId;
        this.clientSecret = clientSecret;
    }

    void prepareQqLogin(Context context) {
        this.context = context;
        loginType = 3;
    }

    void prepareWechatLogin(Context context) {
        loginType = 4;
        this.context = context;
    }

    /**
     * Type 6 is the only type that uses thirdPartyKey, and it also reuses loginAccount, clientId
     * and clientSecret.
     */
    void prepareFragmentLogin(Context context, String loginAccount, String thirdPartyKey, String clientId, String clientSecret) {
        this.loginAccount = loginAccount;
        this.thirdPartyKey = thirdPartyKey;
        loginType = 6;
        this.context = context;
        this.clientId = clientId;
        this.clientSecret = clientSecret;
    }

    void setListener(LoginApi listener) {
        this.listener = listener;
    }
}
