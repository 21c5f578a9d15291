/*
 * onResult gives a success flag; onFail gives a code and a message.
 */
package com.zendevan.callback;

public interface UserLoginOutRequestCallBack {
    void onFail(int code, String message);

    void onResult(boolean success);
}
