/*
 * Declares what a login page calls on its presenter: one method for each sign-in way, the code
 * request, and hand-offs of login results and activity results.
 */
package com.zendevan.login2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import androidx.fragment.app.FragmentActivity;

import com.zendevan.library1.model.LoginModelV4;

import java.util.List;

/**
 * The login screens' presenter: each way to sign in, the code request and the steps after login.
 */
public interface LoginApi {
    void removeCallBack();

    List<String> getLoginTypes();

    void loginWithCaptcha(Context context, int statusCode);

    void loginByUserName(Context context, String captchaId, String captchaCode);

    void loginByWeChat(Activity activity);

    void loginByQQ(Activity activity);

    /**
     * Takes the server's LoginModelV4, whose processData can ask for a further step before the
     * login completes.
     */
    void handleLoginResult(LoginModelV4 loginModel, int loginType);

    void onActivityResult(int requestCode, int resultCode, Intent data);

    /**
     * The captcha id and code travel with the phone number, and extra passes any additional data
     * along.
     */
    void sendVerifyCode(FragmentActivity activity, String phone, String captchaId, String captchaCode, String extra);

    void loginByPhoneCode(String phone, String verifyCode);

    void startLoadingCheck();
}
