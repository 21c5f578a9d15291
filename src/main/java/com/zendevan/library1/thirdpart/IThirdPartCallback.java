package com.zendevan.library1.thirdpart;

/**
 * Progress of a QQ or WeChat sign-in.
 */
public interface IThirdPartCallback {
    void onStart();

    void onFailed(int code, boolean isFocusBindPhone);

    /**
     * Cancel is reported apart from failure and carries no code.
     */
    void onCancel();
}
