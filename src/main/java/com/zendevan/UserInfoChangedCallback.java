/*
 * Five hooks, one per changed account detail; nickname, phone and email pass the new value.
 */
package com.zendevan;

public interface UserInfoChangedCallback {
    void onAvatarChanged();

    void onNicknameChanged(String nickname);

    void onPasswordChanged();

    void onPhoneChanged(String phone);

    void onEmailChanged(String email);
}
