package com.zendevan.common;

import com.zendevan.library1.UserCenterConfig;

public class FastVerifyChecker {
    /**
     * One-tap login is on (in the options or the cloud config) and its secret is set.
     */
    public static boolean isAvailable() {
        // Both flags must hold; otherwise PhoneLoginDialog opens the phone tab.
        return UserCenterConfig.isFastVerifyEnable() && UserCenterConfig.isFastVerifyConfigEnable();
    }
}
