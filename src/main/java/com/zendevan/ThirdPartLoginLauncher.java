/*
 * Starts a QQ or WeChat login: each public method passes its type code to login. login checks the
 * activity, builds the implementation through ThirdPartLoginFactory and calls its login right
 * away.
 */
package com.zendevan;

import android.app.Activity;

import com.zendevan.library1.thirdpart.IThirdPartCallback;
import com.zendevan.library1.thirdpart.ThirdPartLoginInterface;
import com.zendevan.library1.util.ContextUtils;

/**
 * 第三方登录启动类
 *
 */
public class ThirdPartLoginLauncher {

    public static ThirdPartLoginInterface loginQq(Activity activity, IThirdPartCallback thirdPartCallback) {
        return login(activity, thirdPartCallback, 1);
    }

    public static ThirdPartLoginInterface loginWechat(Activity activity, IThirdPartCallback thirdPartCallback) {
        return login(activity, thirdPartCallback, 2);
    }

    private static ThirdPartLoginInterface login(Activity activity, IThirdPartCallback thirdPartCallback, int loginType) {
        // A rejected activity returns null, the same result as an unknown type, so callers cannot
        // tell the two apart.
        if(!ContextUtils.checkContext(activity)){
            return null;
        }
        // The factory receives the application context, while the login call itself receives the
        // activity.
        ThirdPartLoginInterface thirdPartLogin = ThirdPartLoginFactory.create(activity.getApplicationContext(), thirdPartCallback, loginType);
        if (thirdPartLogin != null) {
            thirdPartLogin.login(activity);
        }
        return thirdPartLogin;
    }

}
