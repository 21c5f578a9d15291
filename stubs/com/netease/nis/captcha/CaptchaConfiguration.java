/*
 * Only the captcha id and listener reach Captcha; the mode, touch, debug and retry settings and
 * the Context given to build() are dropped.
 */
package com.netease.nis.captcha;

import android.content.Context;

/**
 * Stands in for the captcha SDK's configuration (see Captcha); it keeps the id and listener.
 */
public class CaptchaConfiguration {
    public enum ModeType {
        MODE_CAPTCHA, MODE_INTELLIGENT_NO_SENSE
    }

    final String captchaId;
    final CaptchaListener listener;

    private CaptchaConfiguration(Builder builder) {
        captchaId = builder.captchaId;
        listener = builder.listener;
    }

    public static class Builder {
        private String captchaId;
        private CaptchaListener listener;

        public Builder captchaId(String captchaId) {
            this.captchaId = captchaId;
            return this;
        }

        public Builder listener(CaptchaListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder mode(ModeType mode) {
            return this;
        }

        public Builder touchOutsideDisappear(boolean disappear) {
            return this;
        }

        public Builder debug(boolean debug) {
            return this;
        }

        public Builder failedMaxRetryCount(int count) {
            return this;
        }

        public CaptchaConfiguration build(Context context) {
            return new CaptchaConfiguration(this);
        }
    }
}
