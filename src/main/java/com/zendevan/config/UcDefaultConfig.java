/*
 * Holds the settings an app passes to the SDK: user-center credentials, per-user login values,
 * switches for account checks and SMS reading, the allowed login types, and styling for the login
 * page and the quick-login dialog in light and dark variants. Most setters store one value and
 * return this, so calls can be chained after construction. The secret key and IV are static, so
 * every instance reads and writes one shared pair, while all other values live per instance. Two
 * nested classes, UiOption and PhoneLoginDialogUiOption, carry the styling; they are built in the
 * same chained way and attached through the matching setters.
 */
package com.zendevan.config;

import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;

import androidx.annotation.ColorInt;
import androidx.annotation.DrawableRes;

import com.zendevan.R;
import com.zendevan.library1.model.UcLoginType;
import com.zendevan.library1.util.ListDuplicateUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 使用SDK需要初始化该类，设置必要的一些信息
 */

public class UcDefaultConfig implements Serializable {

    /**
     * Static, so a key set through any instance, by setUcSecretKey or setUserCenterInfo, is seen
     * by all instances; as a static field it is also not part of an instance's serialized state.
     */
    public static String ucSecretKey = "";
    /**
     * Follows the same rules as ucSecretKey: one value per class loader, written by setUcSecretIv
     * or setUserCenterInfo, and not part of serialized state.
     */
    public static String ucSecretIv = "";
    /**
     * Unlike the key and IV, the signing key belongs to this instance; it is set alone or together
     * with them through setUserCenterInfo.
     */
    private String ucSignKey = "";

    /**
     * 用户手机号码校验需要，需用户自行传入手机号
     */
    private String phoneNum = "";
    /**
     * 用户状态校验需使用该字段，每次获取最新的
     */
    private String syncCode = "";

    /**
     * Has no setter of its own; it is written only together with phoneNum, syncCode and ticket
     * through setUserInfoV4.
     */
    private String fp = "";
    /**
     * Like fp, written only by setUserInfoV4.
     */
    private String ticket = "";
    /**
     * 渠道号
     */
    private String appChannel = "";
    /**
     * 是否开启阿里的本机认证
     */
    private boolean fastVerifyEnable = true;
    /**
     * Starts as false; read back through isNeedRequestPermission.
     */
    private boolean needRequestPermission = false;

    /**
     * Written by setMid, or as the first argument of setUserCenterInfo.
     */
    private String mid = "";
    /**
     * 需要使用联合登陆的第三方平台（如果选择了微信信登陆，请务必配置相应的参数）
     */
    private List<Enum<UcLoginType>> loginType = new ArrayList<>();
    /**
     * 微信appid，微信登陆用，不用则不填
     */
    private String weChatAppId = "";
    /**
     * qq appid ，登陆用，不用则不填
     */
    private String qqAppId = "";
    /**
     * 是否打印log
     */
    private boolean loggable;
    /**
     * 产品域名
     */
    private String domain;
    /**
     * 官方邮箱
     */
    private String officialEmail;
    /**
     * Has no initializer, like domain and officialEmail, so getLogoffTag returns null until
     * setLogoffTag is called.
     */
    private String logoffTag;
    /**
     * 阿里一键登录密钥
     */
    private String aliPhoneAuthSecret = "";

    /**
     * 是否自动读取短信
     */
    private boolean autoReadSMS = false;
    /**
     * 是否允许初始化后检查帐号是否有效，如果有效获取手机号
     */
    private boolean checkAccountAfterInit = false;
    /**
     * 是否允许热启动时检查帐号是否有效
     */
    private boolean checkAccountOnHotLaunch = false;
    /**
     * 热启动时，检查帐号间隔，默认5分钟
     */
    private long checkAccountOnHotLaunchInterval = 300000;
    /**
     * 账号在其他地方登录的提示语，默认关闭
     */
    private boolean toastOnCheckAccountFail = false;
    /**
     * 账号在其他地方登录的自定义提示语
     */
    private String customToastOnCheckAccountFail = "";
    /**
     * Starts as false; set by the chained setter and read back through
     * isSupportPromotionCommitmentLetter.
     */
    private boolean supportPromotionCommitmentLetter = false;

    /**
     * This getter and checkAccountAfterInit, checkAccountOnHotLaunch and toastOnCheckAccountFail
     * use the bare field name, with no is prefix.
     */
    public boolean autoReadSMS() {
        return autoReadSMS;
    }

    public boolean checkAccountAfterInit() {
        return checkAccountAfterInit;
    }

    public boolean checkAccountOnHotLaunch() {
        return checkAccountOnHotLaunch;
    }

    public String getAliPhoneAuthSecret() {
        return aliPhoneAuthSecret;
    }

    public String getAppChannel() {
        return appChannel;
    }

    /**
     * The value is in milliseconds: the default of 300000 divided by 1000 and then by 60 gives the
     * 5 minutes named in the field's comment.
     */
    public long getCheckAccountOnHotLaunchInterval() {
        return checkAccountOnHotLaunchInterval;
    }

    public String getCustomToastOnCheckAccountFail() {
        return customToastOnCheckAccountFail;
    }

    /**
     * Returns null until setDarkUiOptions is called; no default UiOption is created here.
     */
    public UiOption getDarkUiOptions() {
        return darkUiOptions;
    }

    public String getDomain() {
        return domain;
    }

    public String getFp() {
        return fp;
    }

    /**
     * Repairs a null list lazily. After setLoginType(null), the first call stores a new list that
     * holds only UcLoginType.PHONE, so later calls see that list too. An empty but non-null list,
     * which is the initial value, is not replaced. Callers receive whatever
     * ListDuplicateUtils.removeDuplicate returns for the stored list.
     */
    public List<Enum<UcLoginType>> getLoginType() {
        if (loginType == null) {
            loginType = new ArrayList<>();
            loginType.add(UcLoginType.PHONE);
        }
        return ListDuplicateUtils.removeDuplicate(loginType);
    }

    public String getLogoffTag() {
        return logoffTag;
    }

    public String getMid() {
        return mid;
    }

    public String getOfficialEmail() {
        return officialEmail;
    }

    /**
     * Returns null until setPhoneLoginDialogDarkUiOption is called.
     */
    public PhoneLoginDialogUiOption getPhoneLoginDialogDarkUiOption() {
        return phoneLoginDialogDarkUiOption;
    }

    /**
     * Returns null until setPhoneLoginDialogUiOption is called.
     */
    public PhoneLoginDialogUiOption getPhoneLoginDialogUiOption() {
        return phoneLoginDialogUiOption;
    }

    public String getPhoneNum() {
        return phoneNum;
    }

    public String getQQAppId() {
        return qqAppId;
    }

    public String getSyncCode() {
        return syncCode;
    }

    public String getTicket() {
        return ticket;
    }

    /**
     * An instance getter over a static field, so it returns the last IV set through any instance.
     */
    public String getUcSecretIv() {
        return ucSecretIv;
    }

    /**
     * An instance getter over a static field, so it returns the last key set through any instance.
     */
    public String getUcSecretKey() {
        return ucSecretKey;
    }

    public String getUcSignKey() {
        return ucSignKey;
    }

    /**
     * Returns null until setUiOptions is called; callers can build a value with
     * UiOption.createDefault.
     */
    public UiOption getUiOptions() {
        return uiOptions;
    }

    public String getWeChatAppId() {
        return weChatAppId;
    }

    /**
     * autoRequest is declared at the end of the class and starts as true.
     */
    public boolean isAutoRequest() {
        return autoRequest;
    }

    /**
     * Starts as true. Among the feature flags, only this one and autoRequest begin enabled.
     */
    public boolean isFastVerifyEnable() {
        return fastVerifyEnable;
    }

    /**
     * loggable has no initializer, so it is false until setLogEnable is called.
     */
    public boolean isLoggable() {
        return loggable;
    }

    public boolean isNeedRequestPermission() {
        return needRequestPermission;
    }

    public boolean isSupportPromotionCommitmentLetter() {
        return supportPromotionCommitmentLetter;
    }

    public UcDefaultConfig setAliPhoneAuthSecret(String aliPhoneAuthSecret) {
        this.aliPhoneAuthSecret = aliPhoneAuthSecret;
        return this;
    }

    public UcDefaultConfig setAppChannel(String appChannel) {
        this.appChannel = appChannel;
        return this;
    }

    public UcDefaultConfig setAutoReadSMS(boolean autoReadSMS) {
        this.autoReadSMS = autoReadSMS;
        return this;
    }

    public UcDefaultConfig setAutoRequest(boolean autoRequest) {
        this.autoRequest = autoRequest;
        return this;
    }

    /**
     * 设置是否允许初始化后检查帐号是否有效，如果有效获取手机号
     */
    public UcDefaultConfig setCheckAccountAfterInit(boolean checkAccountAfterInit) {
        this.checkAccountAfterInit = checkAccountAfterInit;
        return this;
    }

    /**
     * 是否允许热启动时检查帐号是否有效
     */
    public UcDefaultConfig setCheckAccountOnHotLaunch(boolean checkAccountOnHotLaunch) {
        this.checkAccountOnHotLaunch = checkAccountOnHotLaunch;
        return this;
    }

    /**
     * Stores the interval as given; zero or negative values are not checked here.
     */
    public UcDefaultConfig setCheckAccountOnHotLaunchInterval(long checkAccountOnHotLaunchInterval) {
        this.checkAccountOnHotLaunchInterval = checkAccountOnHotLaunchInterval;
        return this;
    }

    /**
     * 账号失效的原因弹窗提示，是否允许开启
     */
    public UcDefaultConfig setToastOnCheckAccountFail(boolean toastOnCheckAccountFail) {
        this.toastOnCheckAccountFail = toastOnCheckAccountFail;
        return this;
    }

    /**
     * 账号失效的原因弹窗提示，设置自定义的语句显示
     */
    public UcDefaultConfig setCustomToastOnCheckAccountFail(String customToastOnCheckAccountFail) {
        this.customToastOnCheckAccountFail = customToastOnCheckAccountFail;
        return this;
    }

    /**
     * Returns void, unlike the setters around it, so it cannot sit inside a chain of calls.
     */
    public void setDarkUiOptions(UiOption darkUiOptions) {
        this.darkUiOptions = darkUiOptions;
    }

    /**
     * 设置产品域名
     */
    public UcDefaultConfig setDomain(String domain) {
        this.domain = domain;
        return this;
    }

    public UcDefaultConfig setFastVerifyEnable(boolean fastVerifyEnable) {
        this.fastVerifyEnable = fastVerifyEnable;
        return this;
    }

    /**
     * @deprecated 该方法已废弃，不再生效
     */
    @Deprecated
    public UcDefaultConfig setFastVerifyId(String appKey, String appSecret) {
        // do nothing

        return this;
    }

    /**
     * The setter name differs from the field: it writes loggable, which is read back through
     * isLoggable.
     */
    public UcDefaultConfig setLogEnable(boolean loggable) {
        this.loggable = loggable;
        return this;
    }

    /**
     * Stores the caller's list reference as is. Null is accepted, and getLoginType later
     * substitutes a phone-only list.
     */
    public UcDefaultConfig setLoginType(List<Enum<UcLoginType>> loginType) {
        this.loginType = loginType;
        return this;
    }

    public UcDefaultConfig setLogoffTag(String logoffTag) {
        this.logoffTag = logoffTag;
        return this;
    }

    public UcDefaultConfig setMid(String mid) {
        this.mid = mid;
        return this;
    }

    public UcDefaultConfig setNeedRequestPermission(boolean needRequestPermission) {
        this.needRequestPermission = needRequestPermission;
        return this;
    }

    public UcDefaultConfig setOfficialEmail(String officialEmail) {
        this.officialEmail = officialEmail;
        return this;
    }

    /**
     * Stores the dark-theme dialog styling alongside the light one; each reference is kept as
     * given.
     */
    public UcDefaultConfig setPhoneLoginDialogDarkUiOption(PhoneLoginDialogUiOption phoneLoginDialogDarkUiOption) {
        this.phoneLoginDialogDarkUiOption = phoneLoginDialogDarkUiOption;
        return this;
    }

    public UcDefaultConfig setPhoneLoginDialogUiOption(PhoneLoginDialogUiOption phoneLoginDialogUiOption) {
        this.phoneLoginDialogUiOption = phoneLoginDialogUiOption;
        return this;
    }

    public UcDefaultConfig setPhoneNum(String phoneNum) {
        this.phoneNum = phoneNum;
        return this;
    }

    /**
     * Writes qqAppId, which is read back through getQQAppId.
     */
    public UcDefaultConfig setQQId(String qqAppId) {
        this.qqAppId = qqAppId;
        return this;
    }

    public UcDefaultConfig setSupportPromotionCommitmentLetter(boolean supportPromotionCommitmentLetter) {
        this.supportPromotionCommitmentLetter = supportPromotionCommitmentLetter;
        return this;
    }

    /**
     * Assigns the static field, so the IV changes for every instance, not only for the one it is
     * called on.
     */
    public UcDefaultConfig setUcSecretIv(String ucSecretIvV) {
        ucSecretIv = ucSecretIvV;
        return this;
    }

    /**
     * Writes the static field through the class name, so the key changes for every instance.
     */
    public UcDefaultConfig setUcSecretKey(String ucSecretKey) {
        UcDefaultConfig.ucSecretKey = ucSecretKey;
        return this;
    }

    /**
     * 签名密钥，客户端生成sign使用
     */
    public UcDefaultConfig setUcSignKey(String ucSignKey) {
        this.ucSignKey = ucSignKey;
        return this;
    }

    public UcDefaultConfig setUiOptions(UiOption uiOptions) {
        this.uiOptions = uiOptions;
        return this;
    }

    /**
     * Sets all four credential values in one call. mid and ucSignKey go to this instance, while
     * the key and IV go to the shared static fields. Calling it on a second instance therefore
     * also replaces the key and IV seen by the first.
     */
    public UcDefaultConfig setUserCenterInfo(String mid, String ucSecretKey, String ucSecretIv,
                                             String ucSignKey) {
        this.mid = mid;
        UcDefaultConfig.ucSecretKey = ucSecretKey;
        UcDefaultConfig.ucSecretIv = ucSecretIv;
        this.ucSignKey = ucSignKey;
        return this;
    }

    /**
     * 快速登录参数封装
     *
     * @param phoneNum 用户手机号
     */
    public UcDefaultConfig setUserInfoV4(String phoneNum, String syncCode, String fp, String ticket) {
        // Overwrites all four per-user values together, so any argument passed as null replaces
        // the earlier value with null.
        this.phoneNum = phoneNum;
        this.syncCode = syncCode;
        this.fp = fp;
        this.ticket = ticket;
        return this;
    }

    /**
     * setWeChatAppId and setWeChatId both write weChatAppId, so whichever runs last decides the
     * value.
     */
    public UcDefaultConfig setWeChatAppId(String weChatAppId) {
        this.weChatAppId = weChatAppId;
        return this;
    }

    public UcDefaultConfig setWeChatId(String weChatAppId) {
        this.weChatAppId = weChatAppId;
        return this;
    }

    public boolean toastOnCheckAccountFail() {
        return toastOnCheckAccountFail;
    }

    /**
     * Styling for the login page. It is Serializable, but the span text is transient, so a
     * deserialized copy has no span text.
     */
    public static class UiOption implements Serializable {

        /**
         * Differs from new UiOption() in two ways: it turns the back icon on, and it sets the
         * phone-number color by parsing a hex string, where the plain constructor leaves the back
         * icon off and the phone number white. The button resource, button text color and title
         * alignment it sets match the field defaults.
         */
        public static UiOption createDefault() {
            return new UiOption()
                    .setButtonResId(R.drawable.login_default_btn_bg)
                    .setButtonTextColor(Color.WHITE)
                    .setNeedLoginBackIcon(true)
                    .setPhoneNumColor(Color.parseColor("#222222"))
                    .setTitleAlignLeft(false);
        }

        /*手机登录按钮资源文件*/
        private int buttonResId = R.drawable.login_default_btn_bg;
        /*图标资源文件*/
        private int iconResId;
        /*登录按钮字符颜色*/
        @ColorInt
        private int buttonTextColor = Color.WHITE;
        /*手机号字符颜色*/
        @ColorInt
        private int phoneNumColor = Color.WHITE;
        /*服务电话*/
        private String servicePhone = "400-123-4567";
        /*服务条款内容*/
        private transient SpannableString loginSpanStr;
        /**
         * Has no initializer, so it is 0 until set; iconResId behaves the same way.
         */
        private int loginBackgroundResource;
        /**
         * Is false in a plain instance; createDefault sets it to true.
         */
        private boolean needLoginBackIcon;
        /**
         * Written by setUpProtocolBottom and read by getSetUpBottom; neither name matches the
         * field.
         */
        private boolean setupBottom = false;
        /*服务条款弹窗确认按钮颜色*/
        @ColorInt
        private int dialogConfirmTextColor = Color.WHITE;
        /*标题左侧图标*/
        @DrawableRes
        private int titleLeftIcon = -1;
        /*标题背景颜色*/
        @ColorInt
        private int titleBackColor = -1;
        /*标题字体颜色*/
        @ColorInt
        private int titleTextColor = -1;
        /*标题字体大小*/
        private int titleTextSize = -1;

        /**
         * Null until it is set or until getBackgroundConfig creates one.
         */
        private BackgroundConfig backgroundConfig;
        /**
         * Is false both in a plain instance and after createDefault.
         */
        private boolean titleAlignLeft;

        /**
         * On the first call, creates and stores a new BackgroundConfig, so the getter never hands
         * back null. After setBackgroundConfig(null), the next call creates a fresh one.
         */
        public BackgroundConfig getBackgroundConfig() {
            if (backgroundConfig == null) {
                backgroundConfig = new BackgroundConfig();
            }
            return backgroundConfig;
        }

        public int getButtonResId() {
            return buttonResId;
        }

        public int getButtonTextColor() {
            return buttonTextColor;
        }

        public int getDialogConfirmTextColor() {
            return dialogConfirmTextColor;
        }

        public int getIconResId() {
            return iconResId;
        }

        public int getLoginBackgroundResource() {
            return loginBackgroundResource;
        }

        /**
         * Returns the stored SpannableString typed as Spannable; it is null until
         * setLoginSpannableText is called, and after deserialization since the field is transient.
         */
        public Spannable getLoginSpanStr() {
            return loginSpanStr;
        }

        public int getPhoneNumColor() {
            return phoneNumColor;
        }

        public String getServicePhone() {
            return servicePhone;
        }

        public boolean getSetUpBottom() {
            return setupBottom;
        }

        public boolean getTitleAlignLeft() {
            return titleAlignLeft;
        }

        public int getTitleBackColor() {
            return titleBackColor;
        }

        public int getTitleLeftIcon() {
            return titleLeftIcon;
        }

        public int getTitleTextColor() {
            return titleTextColor;
        }

        public int getTitleTextSize() {
            return titleTextSize;
        }

        public boolean isNeedLoginBackIcon() {
            return needLoginBackIcon;
        }

        /**
         * Stores the reference as given; null is accepted, and getBackgroundConfig later replaces
         * it.
         */
        public UiOption setBackgroundConfig(BackgroundConfig backgroundConfig) {
            this.backgroundConfig = backgroundConfig;
            return this;
        }

        public UiOption setButtonResId(int buttonResId) {
            this.buttonResId = buttonResId;
            return this;
        }

        public UiOption setButtonTextColor(@ColorInt int buttonTextColor) {
            this.buttonTextColor = buttonTextColor;
            return this;
        }

        public UiOption setDialogConfirmTextColor(@ColorInt int dialogConfirmTextColor) {
            this.dialogConfirmTextColor = dialogConfirmTextColor;
            return this;
        }

        public UiOption setIconResId(int iconResId) {
            this.iconResId = iconResId;
            return this;
        }

        public UiOption setLoginBackgroundResource(int loginBackgroundResource) {
            this.loginBackgroundResource = loginBackgroundResource;
            return this;
        }

        /**
         * Assigns the transient field, so the text lives only in this in-memory instance.
         */
        public UiOption setLoginSpannableText(SpannableString loginSpanStr) {
            this.loginSpanStr = loginSpanStr;
            return this;
        }

        public UiOption setNeedLoginBackIcon(boolean needLoginBackIcon) {
            this.needLoginBackIcon = needLoginBackIcon;
            return this;
        }

        public UiOption setPhoneNumColor(@ColorInt int phoneNumColor) {
            this.phoneNumColor = phoneNumColor;
            return this;
        }

        /**
         * Returns void, unlike the other UiOption setters, so it must come last or stand alone in
         * a chain.
         */
        public void setServicePhone(String servicePhone) {
            this.servicePhone = servicePhone;
        }

        public UiOption setTitleAlignLeft(boolean titleAlignLeft) {
            this.titleAlignLeft = titleAlignLeft;
            return this;
        }

        public UiOption setTitleBackColor(@ColorInt int titleBackColor) {
            this.titleBackColor = titleBackColor;
            return this;
        }

        public UiOption setTitleLeftIcon(@DrawableRes int titleLeftIcon) {
            this.titleLeftIcon = titleLeftIcon;
            return this;
        }

        public UiOption setTitleTextColor(@ColorInt int titleTextColor) {
            this.titleTextColor = titleTextColor;
            return this;
        }

        public UiOption setTitleTextSize(int titleTextSize) {
            this.titleTextSize = titleTextSize;
            return this;
        }

        public UiOption setUpProtocolBottom(boolean setupBottom) {
            this.setupBottom = setupBottom;
            return this;
        }
    }

    /**
     * Texts, colors, sizes and resource ids for the quick-login dialog. Each field is written
     * through a chained setter and read back through a plain getter.
     */
    public static class PhoneLoginDialogUiOption {

        /**
         * The text fields have no initializer, so their getters return null until set.
         */
        private String buttonText;
        private String privacyText;
        private String promotionCommitmentLetterText;
        private String protocolHintHolderText;
        private String protocolHintText;
        private String protocolText;
        private String verifyTitleText;

        /**
         * Every int field in this class starts at -1 rather than the Java default of 0. As a color
         * int, -1 is 0xFFFFFFFF, the same value as Color.WHITE.
         */
        private int headBgResId = -1;
        private int protocolCheckBoxIconResId = -1;
        private int protocolHintTextColor = -1;
        private int protocolHintHighlightTextColor = -1;

        /**
         * Starts at -1, like the other int fields, so the getter returns -1 until a value is set.
         */
        private int buttonBgResId = -1;
        private int buttonTextColor = -1;
        private int buttonTextSize = -1;
        private int verifyTitleTextColor = -1;
        private int verifyTitleTextSize = -1;

        public int getButtonBgResId() {
            return buttonBgResId;
        }

        public String getButtonText() {
            return buttonText;
        }

        public int getButtonTextColor() {
            return buttonTextColor;
        }

        public int getButtonTextSize() {
            return buttonTextSize;
        }

        public int getHeadBgResId() {
            return headBgResId;
        }

        public String getPrivacyText() {
            return privacyText;
        }

        public String getPromotionCommitmentLetterText() {
            return promotionCommitmentLetterText;
        }

        public int getProtocolCheckBoxIconResId() {
            return protocolCheckBoxIconResId;
        }

        public int getProtocolHintHighlightTextColor() {
            return protocolHintHighlightTextColor;
        }

        public String getProtocolHintHolderText() {
            return protocolHintHolderText;
        }

        public String getProtocolHintText() {
            return protocolHintText;
        }

        public int getProtocolHintTextColor() {
            return protocolHintTextColor;
        }

        public String getProtocolText() {
            return protocolText;
        }

        public String getVerifyTitleText() {
            return verifyTitleText;
        }

        public int getVerifyTitleTextColor() {
            return verifyTitleTextColor;
        }

        public int getVerifyTitleTextSize() {
            return verifyTitleTextSize;
        }

        public PhoneLoginDialogUiOption setButtonBgResId(int buttonBgResId) {
            this.buttonBgResId = buttonBgResId;
            return this;
        }

        public PhoneLoginDialogUiOption setButtonText(String buttonText) {
            this.buttonText = buttonText;
            return this;
        }

        public PhoneLoginDialogUiOption setButtonTextColor(int buttonTextColor) {
            this.buttonTextColor = buttonTextColor;
            return this;
        }

        public PhoneLoginDialogUiOption setButtonTextSize(int buttonTextSize) {
            this.buttonTextSize = buttonTextSize;
            return this;
        }

        public PhoneLoginDialogUiOption setHeadBgResId(int headBgResId) {
            this.headBgResId = headBgResId;
            return this;
        }

        public PhoneLoginDialogUiOption setPrivacyText(String privacyText) {
            this.privacyText = privacyText;
            return this;
        }

        public PhoneLoginDialogUiOption setPromotionCommitmentLetterText(String promotionCommitmentLetterText) {
            this.promotionCommitmentLetterText = promotionCommitmentLetterText;
            return this;
        }

        public PhoneLoginDialogUiOption setProtocolCheckBoxIconResId(int protocolCheckBoxIconResId) {
            this.protocolCheckBoxIconResId = protocolCheckBoxIconResId;
            return this;
        }

        public PhoneLoginDialogUiOption setProtocolHintHighlightTextColor(int protocolHintHighlightTextColor) {
            this.protocolHintHighlightTextColor = protocolHintHighlightTextColor;
            return this;
        }

        public PhoneLoginDialogUiOption setProtocolHintHolderText(String protocolHintHolderText) {
            this.protocolHintHolderText = protocolHintHolderText;
            return this;
        }

        public PhoneLoginDialogUiOption setProtocolHintText(String protocolHintText) {
            this.protocolHintText = protocolHintText;
            return this;
        }

        public PhoneLoginDialogUiOption setProtocolHintTextColor(int protocolHintTextColor) {
            this.protocolHintTextColor = protocolHintTextColor;
            return this;
        }

        public PhoneLoginDialogUiOption setProtocolText(String protocolText) {
            this.protocolText = protocolText;
            return this;
        }

        public PhoneLoginDialogUiOption setVerifyTitleText(String verifyTitleText) {
            this.verifyTitleText = verifyTitleText;
            return this;
        }

        public PhoneLoginDialogUiOption setVerifyTitleTextColor(int verifyTitleTextColor) {
            this.verifyTitleTextColor = verifyTitleTextColor;
            return this;
        }

        public PhoneLoginDialogUiOption setVerifyTitleTextSize(int verifyTitleTextSize) {
            this.verifyTitleTextSize = verifyTitleTextSize;
            return this;
        }
    }

    /*登录页样式*/
    private UiOption uiOptions;

    /*登录页暗色主题样式*/
    private UiOption darkUiOptions;
    /*一键登录弹窗样式*/
    private PhoneLoginDialogUiOption phoneLoginDialogUiOption;

    /*一键登录弹窗暗色主题样式*/
    private PhoneLoginDialogUiOption phoneLoginDialogDarkUiOption;


    /*是否自动请求用户中心数据*/
    private boolean autoRequest = true;
}
