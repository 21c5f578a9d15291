/*
 * Common envelope of a server reply: a status code, a message and a payload typed by T.
 */
package com.lib.http.bean;

/**
 * 响应对象：{code, message, data}
 */
public class Response<T> {
    private int code;
    private String message;
    private T data;

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public T getData() {
        return data;
    }
}
