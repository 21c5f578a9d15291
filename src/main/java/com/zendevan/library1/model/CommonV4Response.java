package com.zendevan.library1.model;

/**
 * The user centre's answer: {code, message, data}; 200 is success.
 */
public class CommonV4Response<T> {
    public int code;
    public String message;
    public T data;

    /**
     * Only code 200 counts; any other code, including 0 when unset, is failure.
     */
    public boolean isSuccess() {
        return code == 200;
    }

    @Override
    public String toString() {
        return "CommonV4Response{code=" + code + ", message=" + message + ", data=" + data + '}';
    }
}
