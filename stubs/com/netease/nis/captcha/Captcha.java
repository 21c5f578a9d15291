package com.netease.nis.captcha;

/**
 * Stands in for the captcha SDK (com.netease.nis.captcha, not served), whose puzzle is solved on
 * the captcha service: validate() reports a passed check to the listener at once, with a
 * validate token made from the captcha id.
 */
public class Captcha {
    public enum CloseType {
        USER_CLOSE, VERIFY_SUCCESS_CLOSE, TIP_CLOSE
    }

    private static final Captcha INSTANCE = new Captcha();
    private CaptchaConfiguration configuration;

    public static Captcha getInstance() {
        return INSTANCE;
    }

    public Captcha init(CaptchaConfiguration configuration) {
        this.configuration = configuration;
        return this;
    }

    public void validate() {
        if (configuration != null && configuration.listener != null) {
            configuration.listener.onReady();
            configuration.listener.onValidate("true", "validate-" + configuration.captchaId, "");
            configuration.listener.onClose(CloseType.VERIFY_SUCCESS_CLOSE);
        }
    }

    public void destroy() {
        configuration = null;
    }
}
