package com.zendevan.login;

import android.content.Context;

/**
 * One-tap login with the carrier's number, falling back to the other ways when it can't be had.
 */
public interface FallbackListener {
    /**
     * Takes the callback that hears the outcome of the calls below.
     */
    void setCallback(FastVerifyCallback callback);

    void showAuthPage(Context context);

    void requestLoginToken(Context context);

    void finishAuthPage();
}
