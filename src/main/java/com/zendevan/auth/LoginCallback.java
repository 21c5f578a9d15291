package com.zendevan.auth;

import android.content.Intent;

public interface LoginCallback {
    void onTokenReceived(String token);

    void onUserInfoReceived(String userInfo);

    void onLoginFailed(String message);
    void onCancel();
    ResultHolder getResultHolder();
    /**
     * Receives activity results together with the request code they were started with.
     */
    void onActivityResult2(Intent data, int requestCode);
}
