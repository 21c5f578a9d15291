package com.zendevan.library1.model;

import java.io.Serializable;

/**
 * The captcha part of the cloud config: captchaStatus 1 turns the captcha on.
 */
public class VerifyConfig implements Serializable {
    public int captchaStatus;
    public String captchaId;
    public String captchaType;

    /**
     * Only captchaStatus 1 opens the captcha; 0 or unset keeps it off.
     */
    public boolean isYiDunOpen() {
        return captchaStatus == 1;
    }

    /**
     * Null-safe: a missing captchaType is simply not smart.
     */
    public boolean isSmart() {
        return "smart".equals(captchaType);
    }

    @Override
    public String toString() {
        return "VerifyConfig{captchaStatus=" + captchaStatus + ", captchaId=" + captchaId + ", captchaType=" + captchaType + '}';
    }
}
