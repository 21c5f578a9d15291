package com.mobile.auth.gatewayauth.model;

/**
 * Stands in for the carrier auth SDK's token result (see PhoneNumberAuthHelper).
 */
public class TokenRet {
    private String code;
    private String msg;
    private String token;

    public String getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public String getToken() {
        return token;
    }
}
