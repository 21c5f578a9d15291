package com.zendevan;

import com.zendevan.library1.model.User;

/**
 * Result of signing in again with the stored ticket.
 */
public interface AutoLoginCallback {
    /**
     * Success carries the cookie, sync code, fp, ticket and user.
     */
    void autoLoginResultSuccess(int code, String cookie, String syncCode, String fp, String ticket, User user);

    void autoLoginFailResult(int code, String message);
}
