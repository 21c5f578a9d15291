package com.zendevan;

/**
 * Told when the user has cancelled (deleted) the account.
 */
public interface UserAccountCancelCallback {
    /**
     * Called after the account is gone; nothing is passed.
     */
    void onAccountCancel();
}
