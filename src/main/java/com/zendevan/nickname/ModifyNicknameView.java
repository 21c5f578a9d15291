/*
 * Gets the new nickname on success or a BaseNetException on failure.
 */
package com.zendevan.nickname;

import com.zendevan.library1.network.exception.BaseNetException;

public interface ModifyNicknameView {
    void onModifySuccess(String nickname);

    void onError(BaseNetException e);
}
