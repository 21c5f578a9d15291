package com.zendevan.module.sms;

/**
 * Told the code read from an incoming SMS.
 */
public interface SmsCallback {
    /**
     * Gets only the code, not the whole message.
     */
    void onCodeReceived(String code);
}
