package com.zendevan.library1.thirdpart;

import com.zendevan.library1.model.LoginModelV4;

/**
 * Signs in with the third party's code; the server's login answer comes back here.
 */
public interface ThirdPartLoginCallback extends IThirdPartCallback {
    /**
     * loginType is an int here, unlike the String type of UcCommonThirdCallback.
     */
    void onLoginNetSuccess(LoginModelV4 loginModel, int loginType);
}
