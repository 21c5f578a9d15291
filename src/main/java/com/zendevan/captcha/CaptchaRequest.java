/*
 * Carries the session id and status code CaptchaManager reads to pick and gate a captcha; status
 * defaults to 200 and setStatusCode chains, as in forSessionId(id).setStatusCode(304).
 */
package com.zendevan.captcha;

public class CaptchaRequest {

    String sessionId;

    int statusCode = 200;

    private CaptchaRequest(String sessionId) {
        this.sessionId = sessionId;
    }

    private CaptchaRequest() {
        sessionId = "";
    }


    public static CaptchaRequest forSessionId(String sessionId) {
        return new CaptchaRequest(sessionId);
    }


    public static CaptchaRequest empty() {
        return new CaptchaRequest();
    }

    public CaptchaRequest setStatusCode(int statusCode) {
        this.statusCode = statusCode;
        return this;
    }

    public String getSessionId() {
        return sessionId;
    }
}
