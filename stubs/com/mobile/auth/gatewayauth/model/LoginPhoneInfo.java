package com.mobile.auth.gatewayauth.model;

/**
 * Stands in for the carrier auth SDK's masked number and the carrier's protocol (see
 * PhoneNumberAuthHelper, which never gives one here).
 */
public class LoginPhoneInfo {
    private String phoneNumber;
    private String protocolName;
    private String protocolUrl;

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public String getProtocolName() {
        return protocolName;
    }

    public String getProtocolUrl() {
        return protocolUrl;
    }
}
