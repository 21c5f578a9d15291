package com.zendevan.captcha;

/**
 * onSuccess with allPass false means the check was skipped because the captcha is turned off.
 */
public interface CaptchaCallback {

    /**
     * 验证成功
     * @param token
     * @param allPass
     */
    void onSuccess(String token, boolean allPass);

    /**
     * 验证失败
     */
    void onFailure();

    /**
     * Called when no captcha could be shown: the page is gone, setup is missing, loading failed,
     * or risk control refused.
     */
    void onError();
}
