/*
 * Receives a check's outcome: a success code, the parsed answer, or an error code and message.
 */
package com.jaltetor.commonlib.interfacz;

import com.jaltetor.commonlib.bean.UpgradeResponse;

public interface ICheckUpdateCallback {
    void onSuccess(int code);

    void onResponse(UpgradeResponse response);

    void onError(int code, String message);
}
