package com.zendevan.library1.thirdpart;

import com.zendevan.library1.model.User;

/**
 * A third-party sign-in callback that remembers which party ("weixin" or "qq") it serves.
 */
public abstract class UcCommonThirdCallback implements ThirdPartLoginCallback {
    /**
     * Null until setLoginType is called; no constructor sets it.
     */
    private String loginType;

    public abstract void onLoginSuccessV4(String cookie, String fp, String syncCode, String ticket, User user, int loginType);

    /**
     * Returns this so it can be chained where the callback is created.
     */
    public UcCommonThirdCallback setLoginType(String loginType) {
        this.loginType = loginType;
        return this;
    }

    public String getLoginType() {
        return loginType;
    }
}
