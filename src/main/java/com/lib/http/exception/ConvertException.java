/*
 * Checked exception for failed conversions. The raw response text can be attached later through
 * setResponse, because no constructor sets it.
 */
package com.lib.http.exception;

/**
 * Convert exception
 *
 */
public class ConvertException extends Exception {
    private String mResponse;

    public ConvertException(String detailMessage) {
        super(detailMessage);
    }

    public ConvertException(Throwable cause) {
        super(cause);
    }

    public String getResponse() {
        return mResponse;
    }

    public void setResponse(String response) {
        mResponse = response;
    }
}
