package com.zendevan.auth;

import android.content.Intent;

public interface LoginCallback {
    void onImageReady(String path);

    void onUserInfoReceived(String userInfo);

    void onImageFailed(String message);
    void onCancel();
    ResultHolder getResultHolder();
    /**
     * Starts the given intent for a result under requestCode, as the crop step needs.
     */
    void launchForResult(Intent intent, int requestCode);
}
