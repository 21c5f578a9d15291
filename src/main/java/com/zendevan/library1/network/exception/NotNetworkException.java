/*
 * Every instance reports the same code, NOT_NETWORK, from getCode.
 */
package com.zendevan.library1.network.exception;

public class NotNetworkException extends BaseNetException {
    @Override
    public long getCode() {
        return NOT_NETWORK;
    }
}
