package com.zendevan.module.administration;

import android.content.Intent;

import com.zendevan.library1.model.UcLoginType;

/**
 * One row of the account page: an account kind (phone, email, password, QQ, WeChat) and how to
 * bind or unbind it.
 */
interface AccountBinder {
    /**
     * Ties the row to one of the UcLoginType ways to sign in.
     */
    UcLoginType getLoginType();

    String getAccountName();

    boolean requiresUnbind();

    void setSelected(boolean selected);

    void bind(AccountCallback callback);

    void unbind(AccountCallback callback);

    /**
     * Takes Activity.onActivityResult's arguments, forwarded by the page.
     */
    void handleActivityResult(int requestCode, int resultCode, Intent data);

    String getStatusText();
}
