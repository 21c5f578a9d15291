package com.mobile.auth.gatewayauth;

import android.content.Context;

/**
 * Stands in for the carrier one-tap number auth SDK (com.mobile.auth.gatewayauth, not served):
 * this machine has no SIM, so the environment check fails and every number or token request
 * reports the SDK's "no SIM" failure.
 */
public class PhoneNumberAuthHelper {
    static final String NO_SIM = "{\"code\":\"600007\",\"msg\":\"no SIM card\"}";
    private static PhoneNumberAuthHelper instance;

    public static synchronized PhoneNumberAuthHelper getInstance(Context context) {
        if (instance == null) {
            instance = new PhoneNumberAuthHelper();
        }
        return instance;
    }

    public void setAuthSDKInfo(String secret) {
    }

    public boolean checkEnvAvailable() {
        return false;
    }

    /**
     * Fails at once and ignores the timeout, where the SDK answers asynchronously.
     */
    public void getLoginMaskPhone(int timeoutMs, OnLoginPhoneListener listener) {
        listener.onGetFailed(NO_SIM);
    }

    public void getLoginToken(int timeoutMs, TokenResultListener listener) {
        listener.onTokenFailed(NO_SIM);
    }
}
