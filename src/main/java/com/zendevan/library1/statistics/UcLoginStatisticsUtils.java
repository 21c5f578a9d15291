/*
 * Static helpers that send login page events through StatisticsBuilder and map a login type name
 * to the page name used for those events. getLoginPageName returns "" for an unknown or empty
 * type. StatisticsBuilder drops events whose page name is empty, so that result can be passed
 * straight in.
 */
package com.zendevan.library1.statistics;

import android.text.TextUtils;

import com.zendevan.library1.model.UcLoginType;

public class UcLoginStatisticsUtils {
    public static void sendLoginPageEvent(String pageName, String position, String eventId) {
        StatisticsBuilder.create().setPageName(pageName).setPosition(position).setEventId(eventId).send();
    }

    public static void sendLoginPageEvent(String pageName, String position, String eventId, String extra) {
        StatisticsBuilder.create().setPageName(pageName).setPosition(position).setEventId(eventId).setExtra(extra).send();
    }

    /**
     * Returns without creating a builder when pageName is empty; otherwise it behaves like the
     * four-argument sendLoginPageEvent.
     */
    public static void preSendLoginPageEvent(String pageName, String position, String eventId, String extra) {
        if (!TextUtils.isEmpty(pageName)) {
            sendLoginPageEvent(pageName, position, eventId, extra);
        }

    }

    /**
     * Compares loginType against each UcLoginType's type name in turn. For example, the PHONE type
     * name gives "sjhlogin", and any value that matches none of the four gives "".
     */
    public static String getLoginPageName(String loginType) {
        String pageName;
        if (TextUtils.isEmpty(loginType)) {
            pageName = "";
        } else if (TextUtils.equals(loginType, UcLoginType.PHONE.getTypeName())) {
            pageName = "sjhlogin";
        } else if (TextUtils.equals(loginType, UcLoginType.PASSWORD.getTypeName())) {
            pageName = "mmlogin";
        } else if (TextUtils.equals(loginType, UcLoginType.WX.getTypeName())) {
            pageName = "wxlogin";
        } else if (TextUtils.equals(loginType, UcLoginType.QQ.getTypeName())) {
            pageName = "qqlogin";
        } else {
            pageName = "";
        }

        return pageName;
    }

    /**
     * Same as the four-argument form but also sets column1; because setPageName must come first in
     * the chain, the argument order here is not the setter order.
     */
    public static void sendLoginPageEvent(String pageName, String position, String eventId, String extra, String column1) {
        StatisticsBuilder.create().setPageName(pageName).setPosition(position).setEventId(eventId).setExtra(extra).setColumn1(column1).send();
    }
}
