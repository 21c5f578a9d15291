package com.zendevan.callback;

/**
 * Told when the signed-in state has gone (the ticket expired).
 */
public interface ILoginStatusFailureCallBack {
    /**
     * Code and message describe why the signed-in state ended.
     */
    void onStatusFailure(int code, String message);
}
