/*
 * Reports only a failed phone binding, with a code and a message.
 */
package com.zendevan.callback;

public interface UcBindPhoneCallback {
    void onBindFailed(int code, String message);
}
