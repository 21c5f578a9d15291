/*
 * Every instance reports the same code, REQUEST_ERROR, from getCode.
 */
package com.zendevan.library1.network.exception;

public class RequestException extends BaseNetException {
    @Override
    public long getCode() {
        return REQUEST_ERROR;
    }
}
