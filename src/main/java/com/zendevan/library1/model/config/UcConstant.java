/*
 * Groups the login SDK's shared constants in nested interfaces, whose fields are implicitly public
 * static final. They cover user-facing Chinese messages, numeric result codes, a message id and
 * string keys under SKIP.
 */
package com.zendevan.library1.model.config;

public interface UcConstant {

    interface MESSAGE {
        String PHONE_ERROR = "手机号错误，请重新输入";
        String NET_STATUS_ERROR = "网络出错，请稍后再试";
        String REQUEST_BUILD_ERROR = "网络请求异常，请稍后重试!";
        String RESPONSE_DATA_ERROR = "网络请求响应异常，请稍后重试!";
        String RESP_DATA_ERROR = "数据解析异常，请稍后重试!";
        String LOGINING_MESSAGE = "登录中...";
        String FAST_VERIFY_INIT_FAIL = "登录失败，请重试";
        String LOGIN_FAIL = "登录失败，请稍后重试!";
        String UNION_LOGIN_FAIL = "登录失败，是否为您切换至其他登录方式?";
    }

    interface CODE {
        /**
         * The values 401 to 406 below are locally defined result codes, separate from the server
         * codes documented above.
         */
        int SUCCESS = 200;
        /**
         * 密码验证码组合输入错误
         */
        int CODE_CAPTCHA_ERROR = 304;
        /**
         * 输入密码错误超过1次需要图形验证码校验
         */
        int CODE_NEED_CAPTCHA_ERROR = 305;
        /**
         * 密码错误
         */
        int CODE_PASSWORD_ERROR = 400;
        /**
         * 验证码输入超过5次限制
         */
        int CODE_NEW_PASSWORD_ERROR = 300006;
        int PARAM_EMPTY = 401;
        int INIT_ALI_FAIL = 402;
        /**
         * RESP_DATA_ERROR, REQUEST_BUILD_ERROR and RESPONSE_DATA_ERROR share their names with
         * entries in MESSAGE.
         */
        int RESP_DATA_ERROR = 403;
        int REQUEST_BUILD_ERROR = 404;
        int RESPONSE_DATA_ERROR = 405;
        int NET_DISCONNECT = 406;
        /**
         * 手机号有误
         */
        int CODE_PHONE_ERROR = 303;

    }

    interface ObtainMsg {
        /**
         * Numeric message id with the value 0.
         */
        int MSG_RECEIVED_CODE = 0;
    }

    interface SKIP {
        /**
         * Plain string keys.
         */
        String ISV4 = "isV4";
        String PHONEBIND = "phonebind";
        String PWDSET = "pwdset";
        String LOGINMODELV4 = "loginmodelv4";
        String CANSKIP = "canSkip";
        String LOGINTYPE = "loginType";
        /**
         * 绑定类型pwd_set：设置密码 mob_bind ：绑定手机号
         */
        String BINDTYPE = "bindType";
    }
}
