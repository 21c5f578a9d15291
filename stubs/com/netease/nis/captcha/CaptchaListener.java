package com.netease.nis.captcha;

/**
 * Stands in for the captcha SDK's listener (see Captcha).
 */
public interface CaptchaListener {
    void onReady();

    void onValidate(String result, String validate, String message);

    void onError(int code, String message);

    void onClose(Captcha.CloseType closeType);
}
