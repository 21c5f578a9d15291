package com.zendevan.login;

/**
 * 获取登录认证的回调
 */
public interface FastVerifyCallback {
    /**
     * 获取登录token成功
     *
     * @param token
     */
    void onSuccess(String token);

    /**
     * 获取登录token失败
     *
     * @param errorCode
     * @param errorMsg
     */
    void onFailed(String errorCode, String errorMsg);

    /**
     * 获取token之后异常
     */
    void onUnknownError();

    /**
     * 点击登录
     */
    void onEnterSuccess();

    /**
     * 点击其他登录方式
     */
    void onEnterFailed();
}
