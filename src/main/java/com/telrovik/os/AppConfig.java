/*
 * Holds build constants and string-resource values, and picks online or test credentials for the
 * user-center project. The static fields read resources through AppRuntime.getContext() when the
 * class initializes, so AppConfig must first be touched after AppRuntime.setApplication. Before
 * that, getContext hands back the new Application that getApplication creates when none is set.
 * The three getters instead choose their resource on every call.
 */
package com.telrovik.os;

import com.galdetix.env.JalvaVex;
import com.telrovik.R;

public class AppConfig {
    public static final String APP_PACKAGE = "com.translate.cloud";
    public static final int APP_CODE = 10000;
    public static final String VERSION_NAME = "1.0.0";
    public static final boolean DEBUG_MODE = false;
    public static final String CHANNEL_ID = "";
    public static final boolean ENABLED = true;

    /**
     * These resource reads run once, at class load, and are never refreshed.
     */
    public static final String APP_NAME = AppRuntime.getContext().getString(R.string.app_name);
    public static final String USER_CENTER_SDK_NAME = "用户中心SDK";
    public static final String USER_CENTER_PROJECT = "usercenterSDK";

    public static final String UMENG_KEY = AppRuntime.getContext().getString(R.string.umeng_key);
    public static final String UMENG_MESSAGE_SECRET = AppRuntime.getContext().getString(R.string.umeng_message_secret);
    public static final boolean LEGACY_FLAG = false;

    public static final String ACCOUNT_MID = AppRuntime.getContext().getString(R.string.account_mid);
    public static final String WX_APP_ID = AppRuntime.getContext().getString(R.string.wx_app_id);
    public static final String UPGRADE_APP_KEY = AppRuntime.getContext().getString(R.string.upgrade_app_key);

    /**
     * The environment is looked up on each call, so a change of environment shows on the next
     * call. Online picks the production resource, and any other environment picks the test one.
     */
    public static String getAesIv() {
        String env = JalvaVex.getProjectEnv(AppConfig.USER_CENTER_PROJECT);
        return JalvaVex.isOnline(env)
                ? AppRuntime.getContext().getString(R.string.account_uc_aes_iv)
                : AppRuntime.getContext().getString(R.string.account_uc_aes_iv_test);
    }

    public static String getAesKey() {
        String env = JalvaVex.getProjectEnv(AppConfig.USER_CENTER_PROJECT);
        return JalvaVex.isOnline(env)
                ? AppRuntime.getContext().getString(R.string.account_uc_aes)
                : AppRuntime.getContext().getString(R.string.account_uc_aes_test);
    }

    public static String getUcKey() {
        String env = JalvaVex.getProjectEnv(AppConfig.USER_CENTER_PROJECT);
        return JalvaVex.isOnline(env)
                ? AppRuntime.getContext().getString(R.string.account_uc_key)
                : AppRuntime.getContext().getString(R.string.account_uc_key_test);
    }
}
