package com.zendevan.verify;

import android.content.Context;

import com.mobile.auth.gatewayauth.PhoneNumberAuthHelper;
import com.zendevan.library1.UserCenterConfig;
import com.zendevan.library1.model.LoginCloudConfigEntity;
import com.zendevan.library1.util.DataUtil;
import com.zendevan.library1.util.UcLog;

/**
 * Sets up one-tap login; when the carrier's environment can't give a number, one-tap login is
 * marked failed ("initSyErrorv3") until the cloud config switches it off and on again.
 */
public class FastVerifyInitializer {
    public static void init(Context context, LoginCloudConfigEntity config) {
        // Without a context, the in-memory flag and the saved flag both keep their earlier values.
        if (context == null) {
            return;
        }
        PhoneNumberAuthHelper helper = PhoneNumberAuthHelper.getInstance(context);
        helper.setAuthSDKInfo(UserCenterConfig.sAliPhoneAuthSecret);
        boolean available = helper.checkEnvAvailable();
        UcLog.i("fast verify env available: " + available);
        // Kept in memory for this run and saved under "initSyErrorv3" for later starts. An
        // available environment clears both.
        UserCenterConfig.fastVerifyError = !available;
        DataUtil.setBooleanToSharedPre(context, "initSyErrorv3", !available);
    }
}
