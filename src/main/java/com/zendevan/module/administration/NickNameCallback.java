/*
 * Receives the QQ and WeChat nicknames once they are loaded.
 */
package com.zendevan.module.administration;

import com.zendevan.library1.model.ThirdNickName;

public interface NickNameCallback {
    void onNickNameLoaded(ThirdNickName thirdNickName);
}
