/*
 * Holds process-wide login settings as mutable static fields and answers login questions by
 * layering a cloud config over them. Most getters read the JSON string stored under the key
 * loginConfigV3 and parse it into a LoginCloudConfigEntity. They prefer its value and fall back to
 * the matching static field when nothing is stored or parsing yields null. saveV3LoginConfig
 * writes that string, and every getter re-reads and re-parses it, so a saved config takes effect
 * on the next getter call. fastVerifyError, set by LoginFallbackManager.initFastVerify, overrides
 * every other one-tap login switch.
 */
package com.zendevan.library1;

import android.content.Context;
import android.text.TextUtils;

import com.zendevan.library1.model.LoginCloudConfigEntity;
import com.zendevan.library1.model.SdkConfigModel;
import com.zendevan.library1.model.UcLoginType;
import com.zendevan.library1.util.DataUtil;
import com.zendevan.library1.util.JsonUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class UserCenterConfig {
    public static final String USER_CENTER_SHARE_PREFERENCE = "user.center";

    public static boolean needPermission = false;

    /**
     * cookie信息
     */
    public static String cookie = "";
    public static String syncCode = "";
    public static String ticket = "";
    public static String fp = "";
    public static String UCKey = "";
    public static String UCSignKey = "";
    public static String UCSignSecretIv = "";
    public static String UCSignSecretKey = "";
    /**
     * 应用渠道号
     */
    public static String CHANNEL = "";

    public static String PACKAGE_NAME = "";

    /**
     * 请求版本号
     */
    public static final String REQUEST_VERSION = "and_1.9.5";

    /**
     * 判断用户是否登录，true：已登录，false：没登录
     */
    public static boolean isUserLogin = false;

    /**
     * 业务id
     */
    public static String MID = "";

    /**
     * 项目域名
     */
    public static String domain;

    public static String privacyUrl = "";
    public static String protocolUrl = "";
    public static String officialEmail;

    public static final String LOGOFF_TYPE_SINGLE = "1";
    public static final String LOGOFF_TYPE_ALL = "2";
    public static final String LOGOFF_TYPE_UNION = "3";

    public static List<String> logoffTypeList;
    public static String logoffTag;

    /**
     * 安全：信任所有证书
     */
    public static boolean TRUST_ALL = false;

    public static boolean isNeedToEncode = true;

    /**
     * QQ和微信登录的授权appId
     */
    public static String QQ_APP_ID = "";
    public static String WECHAT_APP_ID = "";

    /**
     * 一键登录
     */
    public static String sAliPhoneAuthSecret = "";

    /**
     * 一键登录开关
     */
    public static boolean fastVerifyEnable = true;
    public static boolean fastVerifyError = false;

    /**
     * Precedence is fixed: an earlier init failure recorded in fastVerifyError wins, then the
     * cloud sdkConfig's isNeedShanyan, then fastVerifyEnable; a stored config whose sdkConfig is
     * null falls through to the static flag.
     */
    public static boolean isFastVerifyEnable() {
        if (UserCenterConfig.fastVerifyError) {
            return false;
        }
        String config = DataUtil.getString(UserCenter2345Manager.getInstance().getApplicationContext(), "loginConfigV3");
        if (!TextUtils.isEmpty(config)) {
            LoginCloudConfigEntity loginCloudConfigEntity = JsonUtils.toObj(config, LoginCloudConfigEntity.class);
            if (loginCloudConfigEntity != null && loginCloudConfigEntity.sdkConfig != null) {
                return loginCloudConfigEntity.sdkConfig.isNeedShanyan();
            }
        }
        return fastVerifyEnable;
    }

    /**
     * Only checks that a secret has been set; it says nothing about whether one-tap login is
     * switched on, which isFastVerifyEnable decides.
     */
    public static boolean isFastVerifyConfigEnable() {
        return !TextUtils.isEmpty(UserCenterConfig.sAliPhoneAuthSecret);
    }

    /**
     * Like isWeChatConfigEnable, this is true as soon as any non-empty app id is set; the value
     * itself is not checked.
     */
    public static boolean isQQConfigEnable() {
        return !TextUtils.isEmpty(UserCenterConfig.QQ_APP_ID);
    }

    public static boolean isWeChatConfigEnable() {
        return !TextUtils.isEmpty(UserCenterConfig.WECHAT_APP_ID);
    }

    /**
     * 一键登录是否显示loading；默认为true
     */
    public static boolean isFastVerifyLoadingShow = true;

    public static boolean quietLoginEnable = false;

    public static boolean supportPromotionCommitmentLetter = false;
    public static boolean autoFinish = true;
    // 账号校验失败时的提示文案
    public static String customToastOnCheckAccountFail;
    // 支持的登录列表
    public static List<Enum<UcLoginType>> loginType = initTouristDefaultLoginType();

    // 默认勾选
    public static boolean protocolStatus = false;

    /**
     * Returns "" rather than null when no config is stored or it cannot be parsed; with a parsed
     * config it returns whatever the entity holds.
     */
    public static String getLoginBackGroundImage() {
        String config = DataUtil.getString(UserCenter2345Manager.getInstance().getApplicationContext(), "loginConfigV3");
        if (!TextUtils.isEmpty(config)) {
            LoginCloudConfigEntity loginCloudConfigEntity = JsonUtils.toObj(config, LoginCloudConfigEntity.class);
            if (loginCloudConfigEntity != null) {
                return loginCloudConfigEntity.getBackgroundImage();
            }
        }
        return "";
    }

    /**
     * A cloud list replaces the static one only when it is non-null and non-empty; an empty cloud
     * list, say [], still yields the static loginType, which is [PHONE] by default.
     */
    public static List<Enum<UcLoginType>> getLoginType() {
        String config = DataUtil.getString(UserCenter2345Manager.getInstance().getApplicationContext(), "loginConfigV3");
        if (!TextUtils.isEmpty(config)) {
            LoginCloudConfigEntity loginCloudConfigEntity = JsonUtils.toObj(config, LoginCloudConfigEntity.class);
            if (loginCloudConfigEntity != null) {
                List<Enum<UcLoginType>> result = loginCloudConfigEntity.getLoginType();
                if (result != null && result.size() > 0) {
                    return result;
                }
            }
        }
        return loginType;
    }

    /**
     * Unlike getLoginType, any parsed config wins here even if its list is null or empty; the
     * static logoffTypeList is used only when nothing is stored or parsing yields null.
     */
    public static List<String> getLogoffTypeList() {
        String config = DataUtil.getString(UserCenter2345Manager.getInstance().getApplicationContext(), "loginConfigV3");
        if (!TextUtils.isEmpty(config)) {
            LoginCloudConfigEntity loginCloudConfigEntity = JsonUtils.toObj(config, LoginCloudConfigEntity.class);
            if (loginCloudConfigEntity != null) {
                return loginCloudConfigEntity.getLogoffTypeList();
            }
        }
        return logoffTypeList;
    }

    /**
     * 是否需要显示勾选项
     *
     * @return
     */
    public static boolean isTouristProtocolCheck() {
        return false;
    }

    /**
     * Needs both a parsed entity and its sdkConfig; otherwise it returns the static
     * protocolStatus, which is false unless changed.
     */
    public static boolean isProtocolCheck() {
        String config = DataUtil.getString(UserCenter2345Manager.getInstance().getApplicationContext(), "loginConfigV3");
        if (!TextUtils.isEmpty(config)) {
            LoginCloudConfigEntity loginCloudConfigEntity = JsonUtils.toObj(config, LoginCloudConfigEntity.class);
            if (loginCloudConfigEntity != null && loginCloudConfigEntity.sdkConfig != null) {
                return loginCloudConfigEntity.sdkConfig.isProtocolStatus();
            }
        }
        return protocolStatus;
    }

    public static boolean isNeedToEncode() {
        return isNeedToEncode;
    }

    /**
     * The nickname is returned only when defPromptNickname equals 1; any other value, or a missing
     * or unparsable config, gives "" rather than null.
     */
    public static String getPromptNickname() {
        String config = DataUtil.getString(UserCenter2345Manager.getInstance().getApplicationContext(), "loginConfigV3");
        if (!TextUtils.isEmpty(config)) {
            LoginCloudConfigEntity loginCloudConfigEntity = JsonUtils.toObj(config, LoginCloudConfigEntity.class);

            // 判断是否打开展示默认昵称开关
            if (loginCloudConfigEntity != null) {
                if (loginCloudConfigEntity.getDefPromptNickname() == 1) {
                    return loginCloudConfigEntity.getPromptNickname();
                }
            }
        }
        return "";
    }

    public static boolean autoSMS = false;

    public static List<String> promptNameList;
    public static boolean checkAccountAfterInit = false;
    public static boolean checkAccountOnHotLaunch = false;
    /**
     * 5 * 60 * 1000 is computed in int as 300000, well inside int range, and then widened to long.
     */
    public static long checkAccountOnHotLaunchInterval = 5 * 60 * 1000;

    public static boolean toastOnCheckAccountFail = false;

    private static List<Enum<UcLoginType>> initDefaultLoginType() {
        List<Enum<UcLoginType>> loginType = new ArrayList<>();
        loginType.add(UcLoginType.PHONE);
        return loginType;
    }


    /**
     * Returns a new mutable list holding only PHONE; it seeds the static loginType, which
     * getLoginType and parseLoginType fall back to when the cloud config gives no usable list.
     */
    private static List<Enum<UcLoginType>> initTouristDefaultLoginType() {
        List<Enum<UcLoginType>> loginType = new ArrayList<>();
        loginType.add(UcLoginType.PHONE);
        return loginType;
    }

    /**
     * Checks the cloud list first and then the static list, so unlike getLoginType a non-empty
     * cloud list that lacks the type does not hide the static default: with a cloud list lacking
     * PHONE and the default static [PHONE], asking for PHONE still returns true.
     */
    public static boolean parseLoginType(UcLoginType ucLoginType) {
        String config = DataUtil.getString(UserCenter2345Manager.getInstance().getApplicationContext(), "loginConfigV3");
        if (!TextUtils.isEmpty(config)) {
            LoginCloudConfigEntity loginCloudConfigEntity = JsonUtils.toObj(config, LoginCloudConfigEntity.class);
            if (loginCloudConfigEntity != null) {
                List<Enum<UcLoginType>> list = loginCloudConfigEntity.getLoginType();
                if (list != null && list.contains(ucLoginType)) {
                    return true;
                }
            }
        }
        return loginType != null && loginType.contains(ucLoginType);
    }

    /**
     * A null context or an empty string is ignored, so this can never clear a stored config; the
     * previous value stays in place and keeps driving the getters.
     */
    public static void saveV3LoginConfig(final Context context, final String v3LoginConfig) {
        if (context == null) {
            return;
        }

        if (TextUtils.isEmpty(v3LoginConfig)) {
            return;
        }
        DataUtil.setStringToSharedPre(context, "loginConfigV3", v3LoginConfig);
    }

    /**
     * Compiles the cloud sdkConfig codeRule on each call and returns null when any link is missing
     * or the rule is empty. It also returns null when reading or compiling throws, because
     * exceptions are caught and only printed, so callers must handle null.
     */
    public static Pattern getMessagePattern() {
        try {
            String config = DataUtil.getString(UserCenter2345Manager.getInstance().getApplicationContext(),
                    "loginConfigV3");
            if (!TextUtils.isEmpty(config)) {
                LoginCloudConfigEntity loginCloudConfigEntity = JsonUtils.toObj(config, LoginCloudConfigEntity.class);
                if (loginCloudConfigEntity != null) {
                    SdkConfigModel sdkConfigModel = loginCloudConfigEntity.sdkConfig;
                    if (sdkConfigModel != null) {
                        String rule = sdkConfigModel.codeRule;
                        if (!TextUtils.isEmpty(rule)) {
                            return Pattern.compile(rule);
                        }
                    }

                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 网络操作超时时间
     */
    public static final int NETWORK_CONNECT_TIMEOUT = 30000;

    /**
     * 请求头参数名
     */
    public static final String KEY_HEADER_HTTPANDROID = "httpandroid";
    public static final String KEY_HEADER_SET_COOKIE = "Set-Cookie";
    public static final String KEY_HEADER_COOKIE = "Cookie";

    public static final String KEY_SYNCCODE_V4 = "syncCodeV4";
    public static final String KEY_TICKET_V4 = "ticketV4";

    public static final String KEY_FP_V4 = "fpV4";

    public static boolean GLOBAL_ENABLE_CHECK_INPUT_PARAMS = true;

    public static String SDK_VERSION = "";
}
