package com.zendevan.captcha;

import android.content.Context;

import androidx.fragment.app.FragmentActivity;

/**
 * A captcha the user solves before a code is sent or a password login.
 */
public interface CaptchaDialog {
    void init(Context context);

    /**
     * The outcome goes to the callback, since validate returns nothing.
     */
    void validate(CaptchaCallback callback);

    void reset();

    void dismiss();

    void setCaptchaId(String captchaId);

    void bindActivity(FragmentActivity activity);
}
