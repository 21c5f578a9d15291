package com.zendevan.library1.thirdpart;

/**
 * Gets the third party's code only (to bind the account), without signing in.
 */
public interface IThirdPartAuthCallback extends IThirdPartCallback {
    /**
     * Adds only this success call; start, failure and cancel come from IThirdPartCallback.
     */
    void onAuthSuccess(String type, String code);
}
