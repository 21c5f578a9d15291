/*
 * isValid only checks that some party's info exists, while qqBind and wxBind also need a non-empty
 * nickname; for example, qq with nickname "" is valid but not bound.
 */
package com.zendevan.library1.model;

/**
 * Nicknames of the bound QQ and WeChat accounts.
 */
public class ThirdNickName {
    public Info qq;
    public Info weixin;

    public static class Info {
        public String nickname;
    }

    public boolean isValid() {
        return qq != null || weixin != null;
    }

    public boolean qqBind() {
        return qq != null && qq.nickname != null && !qq.nickname.isEmpty();
    }

    public boolean wxBind() {
        return weixin != null && weixin.nickname != null && !weixin.nickname.isEmpty();
    }
}
