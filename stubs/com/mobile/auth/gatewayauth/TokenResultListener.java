package com.mobile.auth.gatewayauth;

/**
 * Stands in for the carrier auth SDK's token callback (see PhoneNumberAuthHelper); results are
 * JSON {code, msg, token}.
 */
public interface TokenResultListener {
    void onTokenSuccess(String result);

    void onTokenFailed(String result);
}
