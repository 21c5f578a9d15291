/*
 * Shared names for the H5 bridge. They cover the method names a web page uses to call native code,
 * the names native code uses to call the page, the field keys carried in those calls, an MMKV
 * store name, and codes for where a back action started. Each method name carries the jsx_ prefix,
 * and both sides must use identical strings.
 */
package com.lib.webbridge.h5;

public interface BridgeConstant {
    int IS_VISIBLE = 1;//可见
    int IS_NOT_VISIBLE = 0;//不可见
    String HANDLER_NAME = "jsCallJavaAllInOne";

    // 以下时H5调用native
    interface MethodJsCallJava {

        /**
         * Renaming a value here without the same change in the page breaks that call.
         */
        String METHOD_GET_REPORT_INFO = "jsx_getReportInfo";

        String METHOD_GO_ROUTER = "jsx_goRouter";

        String METHOD_STATISTICS = "jsx_statistics";

        String METHOD_GET_USER_INFO = "jsx_getUserInfo";
        String METHOD_GO_BACK = "jsx_goBack";

        String METHOD_ON_NEED_INTERCEPT_BACK = "jsx_onNeedInterceptBack";

        String METHOD_CLOSE_WINDOW = "jsx_closeWindow";
        String METHOD_SET_ENABLE_REFRESH = "jsx_setEnableRefresh";
        String METHOD_START_COMMON_WEB_ACTIVITY = "jsx_startCommonWebActivity";
        String METHOD_START_OTHER_APP = "jsx_startApp";
        String METHOD_OPEN_DEEP_LINK = "jsx_openDeepLink";
        String METHOD_QUERY_APP = "jsx_queryApp";
        String METHOD_REQUEST_APP_UPGRADE = "jsx_requestAppUpgrade";
        String METHOD_GET_DATA = "jsx_getData";
        String METHOD_WX_PAY = "jsx_wxPay";
        String METHOD_NOTIFY_PAY_SUCCESS = "jsx_notifyPaySuccess";
        String METHOD_CLOSE_AND_NEW_WINDOW = "jsx_closeAndNewWindow";
        String METHOD_IS_VISIBLE = "jsx_isVisible";
        String METHOD_ENCRYPT_STRING = "jsx_encryptString";
        String METHOD_DECRYPT_STRING = "jsx_decryptString";
        String METHOD_SAVE_DATA = "jsx_saveData";
        String METHOD_GET_HEADER_INFO = "jsx_getHeaderInfo";
        String METHOD_GET_LOGIN_STATE = "jsx_getLoginState";
        String METHOD_GET_APP_INFO = "jsx_getAppInfo";
        String METHOD_GET_APP_DATA = "jsx_getDeviceData";
        String METHOD_GO_TO_LOGIN = "jsx_goToLogin";
        String METHOD_CAN_I_USE = "jsx_canIUse";

        String METHOD_FORCE_LOAD = "jsx_forceLoad";
    }

    // 以下是native调用H5
    interface MethodJavaCallJs {

        /**
         * Names native code invokes on the page, so the page needs handlers under exactly these
         * strings.
         */
        String METHOD_ON_VISIBILITY_CHANGED = "jsx_onVisibilityChanged";
        String METHOD_ON_PAGE_EXPOSED = "jsx_onPageExposed";
        String METHOD_BACK_HANDLE = "jsx_backHandle";

        String METHOD_ON_PULL_REFRESH = "jsx_onPullRefresh";

        String METHOD_ON_WX_PAY_RESPONSE = "jsx_onWxPayResponse";

        // 登录状态变化
        String METHOD_ON_LOGIN_CHANGED = "jsx_onLoginChanged";

        String METHOD_INIT_PAGE_X = "jsx_initPage";
    }


    /**
     * Keys for values in bridge call payloads, which both sides read and write by these exact
     * strings.
     */
    String FIELD_URL = "url";

    String FIELD_CODE = "code";
    String FIELD_DATA = "data";
    String FIELD_CONFIG = "config";
    String FIELD_PARAMS = "params";
    String FIELD_ENABLE_REFRESH = "enableRefresh";
    String FIELD_NEED_INTERCEPT = "needIntercept";

    String FIELD_VALUE = "value";

    String FIELD_ENCRYPT_TEXT = "encryptText";
    String FIELD_PLAIN_TEXT = "plainText";
    String FIELD_KEY = "key";
    String FIELD_REFRESH_BALL_COLOR = "refreshBallColor";
    String FIELD_BG_REFRESH_COLOR = "bgRefreshColor";

    String FIELD_DEEP_LINK = "deepLink";

    String FIELD_METHOD = "method";

    String MMKV_BRIDGE_H5 = "BridgeH5";

    /**
     * BridgeWebActivity.onBackPressed passes BACK_FROM_SYSTEM to the fragment's closeWindow, so a
     * system back goes through the page's close handling instead of finishing the activity
     * directly.
     */
    int BACK_FROM_SYSTEM = 1;
    int BACK_FROM_TITLE_BAR = 2;
    int BACK_FROM_H5 = 3;
}
