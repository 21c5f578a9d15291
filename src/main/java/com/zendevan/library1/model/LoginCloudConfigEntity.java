/*
 * Holds the login cloud-control configuration as a serializable bean. Its public fields are also
 * exposed through plain getters and setters. Two getters derive values instead of returning a
 * field: getLoginType turns the tab and footer name lists in loginPriority into UcLoginType
 * values, and getLogoffTypeList splits the comma-separated logoffType string. localSaveTimeStamp
 * starts at DEFAULT_TIME_STAMP until a caller sets it, and its setter returns the entity so the
 * call can be chained.
 */
package com.zendevan.library1.model;

import android.text.TextUtils;

import com.zendevan.library1.util.ListDuplicateUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * <p> 云控配置信息实体
 */
public class LoginCloudConfigEntity implements Serializable {

    /**
     * Sentinel of -1 that marks an entity whose local save time has not been set yet.
     */
    public static final long DEFAULT_TIME_STAMP = -1;
    private long localSaveTimeStamp = DEFAULT_TIME_STAMP;

    /**
     * 代表业务版本号
     */
    public String version;
    /**
     * 免密接口定时调用时间间隔
     */
    public VerifyConfig neConfig;
    public LoginPriorityModel loginPriority;
    /**
     * Working list reused by getLoginType, which clears and refills it on every call, so its
     * contents, as printed by toString, reflect the most recent call.
     */
    private List<Enum<UcLoginType>> loginTypeEnum = new ArrayList<>();

    /**
     * 用户无昵称以及从未修改过默认未设置过头像需展示该提示
     * 是否展示昵称提示，0,代表不展示，1代表展示
     */
    public int defPromptNickname;
    /**
     * 支持英文字母大小写、数字、中文和下划线，但是不能是纯数字
     */
    public String promptNickname;

    public List<String> promptNameList;
    /**
     * 是否展示默认昵称
     */
    public int defNickname;
    /**
     * 是否昵称唯一
     * 生成默认昵称唯一校验昵称是否唯一，0不唯一，1唯一
     */
    public int uniqNickname;
    /**
     * 注销类型
     */
    public String logoffType;

    /**
     * 用于标识其他登录方式是否是V4版本，为true的场景下，默认登陆页返回拿其他登陆方式返回一条配置，用于区分V4
     */
    public SubFlowModel subFlow;

    /**
     * 标识其他登录方式的排序
     */
    public List<String> subFlowPriority;

    /**
     * 修改昵称头像模块背景大类图
     */
    public String backgroundImage;

    /**
     * 修改昵称头像模块默认头像
     */
    public DefaultIconModel defaultIcon;

    public SdkConfigModel sdkConfig;

    public String getBackgroundImage() {
        return backgroundImage;
    }

    public int getDefNickname() {
        return defNickname;
    }

    /**
     * 是否展示默认昵称对应的提示语：有效值 0 1
     */
    public int getDefPromptNickname() {
        return defPromptNickname;
    }

    public DefaultIconModel getDefaultIcon() {
        return defaultIcon;
    }

    public long getLocalSaveTimeStamp() {
        return localSaveTimeStamp;
    }

    public LoginPriorityModel getLoginPriority() {
        return loginPriority;
    }

    /**
     * 云控处理返回的登陆方式排序，包括头部tab登陆和底部引流icon登陆
     */
    public List<Enum<UcLoginType>> getLoginType() {

        // The list is rebuilt from loginPriority on each call, so changes to loginPriority show up
        // the next time this method is called.
        try {
            // Recreates the list if the field was left null, so that the add calls below cannot
            // fail.
            if (loginTypeEnum == null)
                loginTypeEnum = new ArrayList<>();
            else loginTypeEnum.clear();
            // Tab names are added before footer names, so they come first in the result. Each
            // configured name is compared against the type name of every UcLoginType, and a name
            // that matches none is skipped.
            if (loginPriority != null && loginPriority.topTab != null) {
                for (String loginConfig : loginPriority.topTab) {
                    for (UcLoginType typeEnum : UcLoginType.values()) {
                        if (TextUtils.equals(typeEnum.getTypeName(), loginConfig)) {
                            loginTypeEnum.add(typeEnum);
                        }
                    }
                }
            }
            // Footer names are appended after the tab names. A type listed in both lists is added
            // twice here and relies on the duplicate removal that follows.
            if (loginPriority != null && loginPriority.footIcon != null) {
                for (String loginConfig : loginPriority.footIcon) {
                    for (UcLoginType typeEnum : UcLoginType.values()) {
                        if (TextUtils.equals(typeEnum.getTypeName(), loginConfig)) {
                            loginTypeEnum.add(typeEnum);
                        }
                    }
                }
            }
            // For example, a null loginPriority, or lists holding only unknown names, leave the
            // list empty, and PHONE then becomes the only entry.
            if (loginTypeEnum.size() == 0) {
                //防止loginTypeEnum没有设置值；
                loginTypeEnum.add(UcLoginType.PHONE);
            }
            // The caller receives whatever ListDuplicateUtils.removeDuplicate returns for the
            // filled list, not the field itself.
            return ListDuplicateUtils.removeDuplicate(loginTypeEnum);
        } catch (Exception e) {
            // Any exception during the build falls back to a fresh list holding only PHONE, so the
            // failure path still yields one login type.
            List<Enum<UcLoginType>> type = new ArrayList<Enum<UcLoginType>>();
            type.add(UcLoginType.PHONE);
            return type;
        }
    }

    public List<String> getLogoffTypeList() {
        // A null or empty logoffType yields a new empty list rather than null.
        if (TextUtils.isEmpty(logoffType)) {
            return new ArrayList<>();
        } else {
            List<String> type = new ArrayList<>();
            // For example, "a,,b" splits into a, an empty piece and b; empty pieces are dropped,
            // giving [a, b]. A value without a comma becomes a single-element list holding the
            // whole string.
            if (logoffType.contains(",")) {
                String[] array = logoffType.split(",");
                for (String string : array) {
                    if (!TextUtils.isEmpty(string)) {
                        type.add(string);
                    }
                }
            } else {
                type.add(logoffType);
            }
            return type;
        }
    }

    public VerifyConfig getNeConfig() {
        return neConfig;
    }

    public List<String> getPromptNameList() {
        return promptNameList;
    }

    public String getPromptNickname() {
        return promptNickname;
    }

    public SubFlowModel getSubFlow() {
        return subFlow;
    }

    public List<String> getSubFlowPriority() {
        return subFlowPriority;
    }

    public int getUniqNickname() {
        return uniqNickname;
    }

    public String getVersion() {
        return version;
    }

    public void setBackgroundImage(String backgroundImage) {
        this.backgroundImage = backgroundImage;
    }

    public void setDefNickname(int defNickname) {
        this.defNickname = defNickname;
    }

    public void setDefPromptNickname(int defPromptNickname) {
        this.defPromptNickname = defPromptNickname;
    }

    public void setDefaultIcon(DefaultIconModel defaultIcon) {
        this.defaultIcon = defaultIcon;
    }

    /**
     * Returns this entity so the timestamp can be set inside a chained expression.
     */
    public LoginCloudConfigEntity setLocalSaveTimeStamp(long localSaveTimeStamp) {
        this.localSaveTimeStamp = localSaveTimeStamp;
        return this;
    }

    public void setLoginPriority(LoginPriorityModel loginPriority) {
        this.loginPriority = loginPriority;
    }

    public void setLogoffType(String logoffType) {
        this.logoffType = logoffType;
    }

    public void setNeConfig(VerifyConfig neConfig) {
        this.neConfig = neConfig;
    }

    public void setPromptNameList(List<String> promptNameList) {
        this.promptNameList = promptNameList;
    }

    public void setPromptNickname(String promptNickname) {
        this.promptNickname = promptNickname;
    }

    public void setSubFlow(SubFlowModel subFlow) {
        this.subFlow = subFlow;
    }

    public void setSubFlowPriority(List<String> subFlowPriority) {
        this.subFlowPriority = subFlowPriority;
    }

    public void setUniqNickname(int uniqNickname) {
        this.uniqNickname = uniqNickname;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    @Override
    public String toString() {
        // Prints only the last list built by getLoginType and the save timestamp; the other fields
        // are left out.
        return "LoginCloudConfigEntity{" +
                ", loginTypeEnum=" + loginTypeEnum +
                ", localSaveTimeStamp=" + localSaveTimeStamp +
                '}';
    }

}
