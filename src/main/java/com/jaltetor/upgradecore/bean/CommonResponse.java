package com.jaltetor.upgradecore.bean;

/**
 * The upgrade server's answer: code 200, 201 or 202 when the check went through.
 */
public class CommonResponse {
    private int code;
    private String msg;
    private UnityUpdateResponse data;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    /**
     * Act on the offer only when the code is 200, 201 or 202.
     */
    public UnityUpdateResponse getData() {
        return data;
    }
}
