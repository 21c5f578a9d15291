/*
 * A captcha that does nothing: every method is empty and validate never calls back, so
 * CaptchaManager answers for it with onSuccess instead.
 */
package com.zendevan.captcha;

import android.content.Context;

class NullCaptcha extends BaseCaptcha {
    @Override
    public void init(Context context) {

    }

    @Override
    public void validate(CaptchaCallback callback) {

    }

    @Override
    public void reset() {

    }

    @Override
    public void dismiss() {

    }

    @Override
    public void release() {

    }

    @Override
    public void setCaptchaId(String captchaId) {

    }


}
