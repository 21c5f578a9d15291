/*
 * Separates bind success from unbind success, with one error path taking a BaseNetException.
 */
package com.zendevan.module.administration;

import com.zendevan.library1.network.exception.BaseNetException;

interface BindErrorListener {
    void onBindSuccess();

    void onUnbindSuccess();

    void onError(BaseNetException exception);
}
