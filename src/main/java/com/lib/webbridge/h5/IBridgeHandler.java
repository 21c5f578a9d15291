/*
 * Declares the native commands an H5 page can call through the bridge, one method per command.
 * Every method gets the page's raw data string and a CallBackFunction for sending a result back,
 * so parsing the payload and the shape of the reply are left to each implementation. Nothing here
 * fixes threading or whether the callback must be called.
 */
package com.lib.webbridge.h5;

import com.github.lzyzsd.jsbridge2.CallBackFunction;

public interface IBridgeHandler {

    void jsxGetAppInfo(String data, CallBackFunction function);

    void jsxGetDeviceData(String data, CallBackFunction function);

    void jsxGetUserInfo(String data, CallBackFunction function);

    void jsxGetLoginState(String data, CallBackFunction function);

    void jsxGoToLogin(String data, CallBackFunction function);

    void jsxRequestAppUpgrade(String data, CallBackFunction function);

    void jsxQueryApp(String data, CallBackFunction function);

    void jsxGoRouter(String data, CallBackFunction function);

    void jsxOpenDeepLink(String data, CallBackFunction function);

    void jsxStartApp(String data, CallBackFunction function);

    void jsxStartCommonWebActivity(String data, CallBackFunction function);

    void jsxOnNeedInterceptBack(String data, CallBackFunction function);

    void jsxGoBack(String data, CallBackFunction function);

    void jsxCloseWindow(String data, CallBackFunction function);

    void jsxForceLoad(String data, CallBackFunction function);

    void jsxSetEnableRefresh(String data, CallBackFunction function);

    void jsxCanIUse(String data, CallBackFunction function);

    void jsxGetReportInfo(String data, CallBackFunction function);

    void jsxStatistics(String data, CallBackFunction function);

    void jsxCloseAndNewWindow(String data, CallBackFunction function);

    void jsxIsVisible(String data, CallBackFunction function);

    void jsxNotifyPaySuccess(String data, CallBackFunction function);

    void jsxGetHeaderInfo(String data, CallBackFunction function);

    void jsxGetData(String data, CallBackFunction function);

    void jsxSaveData(String data, CallBackFunction function);

    void jsxEncryptString(String data, CallBackFunction function);

    void jsxDecryptString(String data, CallBackFunction function);

    void jsxWxPay(String data, CallBackFunction function);
}
