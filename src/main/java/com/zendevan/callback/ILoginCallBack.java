package com.zendevan.callback;

import com.zendevan.library1.model.User;

/**
 * 登录回调
 *
 */
public abstract class ILoginCallBack {

    /**
     * 登录方式， 手机号登录
     */
    public static final int LOGIN_TYPE_PHONE = 2;

    /**
     * 登录方式， 账号登录
     */
    public static final int LOGIN_TYPE_ACCOUNT = 3;

    /**
     * 登录方式， 微信登录
     */
    public static final int LOGIN_TYPE_WX = 4;

    /**
     * 登录方式， QQ登录
     */
    public static final int LOGIN_TYPE_QQ = 5;

    /**
     * 登录方式， 闪验登录
     */
    public static final int LOGIN_TYPE_SY = 6;

    /**
     * 登录成功后，返回给安主的数据
     *
     * @param uid        用户id
     * @param token      用户凭证，用于后续主站接口校验
     * @param nick       用户昵称
     * @param openId     微信登录的openid
     * @param userEntity 用户信息实体类
     * @param loginType  登录类型
     */
    public abstract void onLoginSuccessV4(String uid, String token, String nick, String openId, User userEntity, int loginType);

    /**
     * 收到登录mq消息后，需要关闭尽可能关闭登录页面
     */
    public void toFinishHostActivity() {

    }

    /**
     * 用户协议
     *
     * @param title
     */
    public abstract void onProtocolClick(String title);

    /**
     * 隐私协议
     *
     * @param title
     */
    public abstract void onPrivacyClick(String title);

    /**
     * 点击本机号码验证-运营商协议
     */
    public abstract void onOperatorProtocolClick(String title, String protocol);

    /**
     * 点击进入线上推广承诺函
     */
    public abstract void onPromotionCommitmentLetterClick(String url);

}
