/*
 * Reports a bind or unbind outcome: a message on success, a network exception on failure.
 */
package com.zendevan.module.administration;

import com.zendevan.library1.network.exception.BaseNetException;

interface AccountCallback {
    void onSuccess(String message);

    void onFailure(BaseNetException exception);
}
