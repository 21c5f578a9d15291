/*
 * Implements ViewCallback with methods that do nothing, so it can be passed wherever a callback is
 * required but no view should react. Queries answer with fixed values: handleResult returns true,
 * the other boolean checks return false, and every getter returns null. Callers must therefore
 * cope with a null Activity, account name, token and phone number.
 */
package com.zendevan.view.callback;

import android.app.Activity;

import com.zendevan.login2.LoginInterceptor;

public class EmptyCallback implements ViewCallback {
    @Override
    public void showError(int code, String message) {
    }

    @Override
    public void showMessage(String message) {
    }

    @Override
    public void showConfirmDialog(String message, String from, String to) {
    }

    @Override
    public boolean handleResult(boolean isSuccess, LoginInterceptor interceptor) {
        return true;
    }

    @Override
    public void showDialog(String title, String message) {
    }

    @Override
    public void onAccountChanged(String account) {
    }

    @Override
    public Activity getActivity() {
        return null;
    }

    @Override
    public String getAccountName() {
        return null;
    }

    @Override
    public String getToken() {
        return null;
    }

    @Override
    public void showLoading() {
    }

    @Override
    public void dismissLoading() {
    }

    @Override
    public boolean isProcessing() {
        return false;
    }

    @Override
    public boolean isAgreementChecked() {
        return false;
    }

    @Override
    public String getPhoneNumber() {
        return null;
    }

    @Override
    public boolean isValid() {
        return false;
    }

    @Override
    public void reset() {
    }

    @Override
    public void onBack() {
    }
}
