/*
 * Builds the user-center server URLs. getDomain picks the host from the environment that JalvaVex
 * reports for the usercenterSDK project. In the online environment it uses UserCenterConfig.domain
 * when that is set and otherwise keeps the built-in default; in any other environment it inserts
 * the environment name into the host. Each endpoint constant is a static final string computed by
 * calling getDomain once at class initialization. UserCenterConfig.domain must therefore be set
 * before RequestURL is first used, and later changes never reach the constants.
 */
package com.zendevan.library1.network;

import android.text.TextUtils;

import com.galdetix.env.JalvaVex;
import com.zendevan.library1.UserCenterConfig;
import com.zendevan.library1.util.UcLog;

public class RequestURL {
    /**
     * Prepended only to a configured domain that lacks an http scheme.
     */
    private static final String HTTP_PREFIX = "https://";

    public static final String BASE_URL = "https://passport.account-center.example";

    public static String getDomain() {

        // This default is kept when the online environment has no configured domain, or when an
        // exception is thrown before domain is reassigned.
        String domain = "https://passport.account-center.example";
        try {
            String env = JalvaVex.getProjectEnv("usercenterSDK");


            //如果是线上环境版本 取代码里的初始值 可以在线上环境之前设置域名
            if (JalvaVex.isOnline(env)) {
                if (!TextUtils.isEmpty(UserCenterConfig.domain)) {
                    // The startsWith check matches both http and https values, which are used
                    // unchanged, while a bare host name gets HTTP_PREFIX added.
                    if (UserCenterConfig.domain.startsWith("http")) {
                        domain = UserCenterConfig.domain;
                    } else {
                        domain = HTTP_PREFIX + UserCenterConfig.domain;
                    }
                }
            } else {
                // Outside the online environment the configured domain is ignored, and the env
                // string is placed between "passport." and the parent domain.
                domain = "https://passport." + env + ".account-center.example";
            }
        } catch (Exception e) {
            // The exception is printed and swallowed rather than propagated, so domain keeps
            // whatever value it held when the exception occurred.
            e.printStackTrace();
        }

        // Logged on every call, which during class initialization means once for each endpoint
        // constant.
        UcLog.i("domain:: " + domain);
        return domain;
    }

    /**
     * Each constant below calls getDomain separately, in declaration order, while the class
     * initializes, then appends its fixed path.
     */
    public static final String EMAIL_SEND_VERIFT_CODE_V4 = getDomain() + "/v3/user/members/sendBindEmail";//发送邮箱验证码

    public static final String EMAIL_EDIT_V4 = getDomain() + "/v3/user/members/changeBindEmail";//修改邮箱

    public static final String POPUPCOUNT = getDomain() + "/v3/user/members/popupCount";

    public static final String AUTHORIZE_V4 = getDomain() + "/v3/user/sso/verifySsoForSdk";//校验授权登陆

    public static final String USER_INFO_V4 = getDomain() + "/v3/user/sso/userInfoForSdk";//获取用户详细信息

    public static final String USER_LOGIN_OUT = getDomain() + "/v3/user/sso/clearSsoForSdk";
    public static final String LOGOOFF_GUIDE = getDomain() + "/v3/user/logoff/guide";//获取注销入口及开关状态，1显示，0不显示

    public static final String EMAIL_CHECK_VERIFY_CODE_V4 = getDomain() + "/v3/user/members/checkBindEmail";

    public static final String SUBMIT_NICKNAME_V4 = getDomain() + "/v3/user/members/updateNicknameAvatarForSdk";

    /**
     * Endpoint path for the cloud configuration query.
     */
    public static final String FETCH_LOGIN_CONFIG = getDomain() + "/v3/user/cloud/query";
    public static final String FETCH_LOGIN_USERNAE = getDomain() + "/v3/user/login/username";

    public static final String THIRD_PART_LOGIN_V4 = getDomain() + "/v3/user/login/shanyanLogin";//闪验登录V4

    public static final String THIRD_QQ_LOGIN = getDomain() + "/v3/user/login/qqLogin";
    /**
     * Endpoint paths for QQ and WeChat login.
     */
    public static final String THIRD_WX_LOGIN = getDomain() + "/v3/user/login/wxLogin";
    //************************************************************* 密码 *******************************************************//
    //************************************************************* 密码 *******************************************************//
    //************************************************************* 密码 *******************************************************//
    public static final String FIND_PASSWORD_URL_V4 = getDomain() + "/v3/user/members/findPwdType";//发送页获取当前设置的密码

    //查询登录账号绑定的信息
    public static final String SEND_CODE_FOR_FIND_PASSWORD_V4 = getDomain() + "/v3/user/members/sendFindCode";//验证发送页

    public static final String CHECK_CODE_FOR_FIND_PASSWORD_V4 = getDomain() + "/v3/user/members/checkFindCode";//验证校验页

    public static final String MODIFY_PASSWORD_V4 = getDomain() + "/v3/user/members/findPwdSet";//找回密码界面

    //************************************************************* 手机号 *******************************************************//
    //************************************************************* 手机号 *******************************************************//
    //************************************************************* 手机号 *******************************************************//
    public static final String SEND_CODE_BIND_PHONE_V4 = getDomain() + "/v3/user/members/sendBindCodeForSdk";//获取修改密码验证码(老手机)

    public static final String SEND_CODE_LOGOOFF_PHONE_V4 = getDomain() + "/v3/user/logoff/sendCode";//获取注销验证码

    public static final String MODIFY_PHONE_V4 = getDomain() + "/v3/user/members/changePhoneForSdk";

    public static final String CHECK_OLD_PHONE_V4 = getDomain() + "/v3/user/members/checkBindCodeForSdk";//申请换绑

    public static final String CANEL_ACCOUNT_V4 = getDomain() + "/v3/user/logoff/logoff";//注销账号(发送)


    public static final String PHONE_LOGIN_SEND_CODE = getDomain() + "/v3/user/members/sendCode";//获取验证码
    /**
     * Endpoint path for login by phone verification code.
     */
    public static final String LOGIN_BY_PHONE_CODE = getDomain() + "/v3/user/login/phone";

    public static final String MODIFY_PASSWORD_URL_V4 = getDomain() + "/v3/user/members/setPassword";//绑定的设置密码

    public static final String BIND_PHONE_V4 = getDomain() + "/v3/user/members/bindPhone";

    //绑定第三方账号
    public static final String BIND_THIRD_ACCOUNT_V4 = getDomain() + "/v3/user/members/thirdBind";
    /**
     * 获取第三方账号昵称
     */
    public static final String GET_THIRD_NICKNAME_V4 = getDomain() + "/v3/user/members/thirdInfo";
    /**
     * 解除第三方账号绑定关系
     */
    public static final String UNBIND_THIRD_ACCOUNT_V4 = getDomain() + "/v3/user/members/thirdUnbind";

}
