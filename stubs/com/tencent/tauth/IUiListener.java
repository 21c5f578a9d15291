package com.tencent.tauth;

/**
 * Stands in for the QQ SDK's result listener (see Tencent).
 */
public interface IUiListener {
    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();
}
