/*
 * Contract through which other code drives a view: display requests such as errors, messages,
 * dialogs and loading, queries of view state such as phone number and agreement checkbox, and
 * reset and back hooks.
 */
package com.zendevan.view.callback;

import android.app.Activity;

import com.zendevan.login2.LoginInterceptor;

public interface ViewCallback {
    void showError(int code, String message);

    void showMessage(String message);

    void showConfirmDialog(String title, String message, String negative);

    boolean handleResult(boolean isSuccess, LoginInterceptor interceptor);

    void showDialog(String title, String message);

    void onAccountChanged(String account);

    Activity getActivity();

    String getAccountName();

    String getToken();

    void showLoading();

    void dismissLoading();

    boolean isProcessing();

    boolean isAgreementChecked();

    String getPhoneNumber();

    boolean isValid();

    void reset();

    void onBack();

    /**
     * Only member with a default body, an empty one, so implementations need not override it.
     */
    default void onLoginSuccess() {
    }
}
