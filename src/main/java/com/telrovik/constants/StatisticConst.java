/*
 * Groups the string values used as statistics fields: page names, element types, actions, request
 * flags and positions. The fields carry no behaviour. Some values repeat across groups, such as
 * "window" in PageName and Type, or "close" in ActionID and Position, so the group a value comes
 * from, not its text, tells its role.
 */
package com.telrovik.constants;

/**
 * Nested interfaces are implicitly public and static, so members are reached as
 * StatisticConst.PageName.PAGE_HOME.
 */
public interface StatisticConst {

    //页面
    interface PageName {
        String PAGE_HOME = "home";
        String PAGE_TOOL = "tool";
        String PAGE_MINE = "mine";

        String PAGE_AUTO = "auto";
        String PAGE_TEACH = "teach";

        String PAGE_TRY = "try";
        String PAGE_WINDOW = "window";
        String PAGE_PROMPT = "prompt";
        String PAGE_BUTTON = "button";

        String PAGE_DESK = "desk";
        String PAGE_DOCUMENT = "document";
        String PAGE_START_PAGE = "startPage";
        String PAGE_LOGOUT = "logout";
    }

    //类型
    interface Type {
        String TYPE_WINDOW = "window";
        String TYPE_BANNER = "banner";
        String TYPE_SHARE = "share";

        String TYPE_VIP = "vip";
        String TYPE_LOGIN = "login";
        String TYPE_CUSTOMER = "customer";
        String TYPE_VIPICON = "vipicon";
        String TYPE_CUSTOMER_ICON = "customericon";

        String TYPE_TAB = "tab";
        String TYPE_SETTING = "setting";
        String TYPE_ADD = "add";
        String TYPE_YES = "yes";
    }

    //行为
    interface ActionID {
        String ACTION_CANCEL = "cancel";
        String ACTION_CLICK = "click";
        String ACTION_CLOSE = "close";
        String ACTION_FAIL = "fail";
        String ACTION_OPEN = "open";
        String ACTION_REQUEST = "request";
        String ACTION_SHOW = "show";
        String ACTION_SUCCESS = "success";
    }

    //请求相关
    interface RequestType {
        /**
         * These are upper-case text values, not Java booleans, so a case-sensitive equals matches
         * only exactly "TRUE" or "FALSE".
         */
        String REQUEST_TRUE = "TRUE";
        String REQUEST_FALSE = "FALSE";
    }

    //位置
    interface Position {
        //关闭
        String POS_CLOSE = "close";
        //下载
        String POS_DOWNLOAD = "download";
        //联系客服
        String POS_CALLCENTER = "callcenter";
    }

    interface AdSource {
    }

    interface Column {
    }

}
