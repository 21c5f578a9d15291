/*
 * Maps a login type code to a third-party login implementation: 1 gives QqLogin, 2 gives
 * WechatLogin, and any other value gives null, so callers must null-check the result.
 */
package com.zendevan;

import android.content.Context;

import com.galdetix.login.qq.QqLogin;
import com.galdetix.login.wechat.WechatLogin;
import com.zendevan.library1.thirdpart.IThirdPartCallback;
import com.zendevan.library1.thirdpart.ThirdPartLoginInterface;

/**
 * 第三方登陆factory
 *
 */
public class ThirdPartLoginFactory {

    // type：1 为QQ，2 为微信
    public static ThirdPartLoginInterface create(Context context, IThirdPartCallback callback, int type) {
        ThirdPartLoginInterface thirdPartLogin;
        switch (type) {
            case 1:
                thirdPartLogin = new QqLogin(context, callback);
                break;
            case 2:
                thirdPartLogin = new WechatLogin(context,callback);
                break;
            // An unknown type such as 3 falls through to here and yields null.
            default:
                thirdPartLogin = null;
                break;
        }
        return thirdPartLogin;
    }



}
