/*
 * Receives each JavaScript bridge call as a JSON string, reads its "method" name and optional
 * "params", and routes it to the matching IBridgeHandler method along with the callback. Names
 * that are not built in go to the overridable handleCustomMethod hook. If that hook declines, or
 * the payload is empty or unparsable, the caller gets a reply holding only
 * ResponseCode.CODE_METHOD_NOT_FOUND. Replies built here are JSON objects with a "code" and, when
 * given, a "data" member.
 */
package com.lib.webbridge.h5;

import android.text.TextUtils;
import android.util.Log;

import com.github.lzyzsd.jsbridge2.BridgeHandler;
import com.github.lzyzsd.jsbridge2.CallBackFunction;
import com.google.gson.JsonObject;
import com.lib.base.util.JsonUtils2;
import com.lib.bridge.common.ResponseCode;

import org.json.JSONObject;

public class BridgeDispatcher implements BridgeHandler {
    private static final String LOG_TAG = "BridgeDispatcher";
    /**
     * Receives every recognised call; handler() checks it for null first, so a dispatcher built
     * with a null handler answers every call as not found.
     */
    protected IBridgeHandler bridgeHandler;

    public BridgeDispatcher(IBridgeHandler handler) {
        bridgeHandler = handler;
    }

    /**
     * Produces the form {"code":N} with no data member.
     */
    public static String buildCodeResponse(int code) {
        return buildResponse(code,  (JsonObject) null);
    }

    /**
     * The data member is added only when data is non-null; the object is serialized through
     * JsonUtils2.
     */
    public static String buildResponse(int code, JsonObject data) {
        JsonObject json = new JsonObject();
        json.addProperty("code", code);
        if (data != null) {
            json.add("data", data);
        }
        return JsonUtils2.toJson(json);
    }

    /**
     * With a null callback nothing is sent, so the JavaScript side gets no reply at all.
     */
    private void sendNotFound(CallBackFunction function) {
        if (function != null) {
            function.onCallBack(buildCodeResponse(ResponseCode.CODE_METHOD_NOT_FOUND));
        }
    }

    /**
     * Reached only for names that match none of the built-in ones, so a subclass cannot replace a
     * built-in method here; return true after handling and replying, or false (the default) to
     * have the not-found reply sent.
     */
    public boolean handleCustomMethod(String method, String params, CallBackFunction function) {
        return false;
    }

    /**
     * 消息处理
     */
    private void dispatchMethod(String method, String params, CallBackFunction function) {
        // Logs the raw params text as well as the name, at debug level.
        Log.d(LOG_TAG, "handleMethod: " + method + ", " + params);
        // An explicit empty "method" value ends here and never reaches the custom hook.
        if (TextUtils.isEmpty(method)) {
            sendNotFound(function);
            return;
        }

        // Names are matched exactly and case-sensitively; each branch passes the raw params string
        // and the callback on, and the handler method is then the one responsible for replying.
        if (TextUtils.equals(method, "jsx_encryptString")) {
            this.bridgeHandler.jsxEncryptString(params, function);
        } else if (TextUtils.equals(method, "jsx_decryptString")) {
            this.bridgeHandler.jsxDecryptString(params, function);
        } else if (TextUtils.equals(method, "jsx_getLoginState")) {
            this.bridgeHandler.jsxGetLoginState(params, function);
        } else if (TextUtils.equals(method, "jsx_getDeviceData")) {
            this.bridgeHandler.jsxGetDeviceData(params, function);
        } else if (TextUtils.equals(method, "jsx_isVisible")) {
            this.bridgeHandler.jsxIsVisible(params, function);
        } else if (TextUtils.equals(method, "jsx_goToLogin")) {
            this.bridgeHandler.jsxGoToLogin(params, function);
        } else if (TextUtils.equals(method, "jsx_closeWindow")) {
            this.bridgeHandler.jsxCloseWindow(params, function);
        } else if (TextUtils.equals(method, "jsx_goBack")) {
            this.bridgeHandler.jsxGoBack(params, function);
        } else if (TextUtils.equals(method, "jsx_getUserInfo")) {
            this.bridgeHandler.jsxGetUserInfo(params, function);
        } else if (TextUtils.equals(method, "jsx_setEnableRefresh")) {
            this.bridgeHandler.jsxSetEnableRefresh(params, function);
        } else if (TextUtils.equals(method, "jsx_onNeedInterceptBack")) {
            this.bridgeHandler.jsxOnNeedInterceptBack(params, function);
        } else if (TextUtils.equals(method, "jsx_getAppInfo")) {
            this.bridgeHandler.jsxGetAppInfo(params, function);
        } else if (TextUtils.equals(method, "jsx_saveData")) {
            this.bridgeHandler.jsxSaveData(params, function);
        } else if (TextUtils.equals(method, "jsx_getData")) {
            this.bridgeHandler.jsxGetData(params, function);
        } else if (TextUtils.equals(method, "jsx_forceLoad")) {
            this.bridgeHandler.jsxForceLoad(params, function);
        } else if (TextUtils.equals(method, "jsx_startCommonWebActivity")) {
            this.bridgeHandler.jsxStartCommonWebActivity(params, function);
        } else if (TextUtils.equals(method, "jsx_closeAndNewWindow")) {
            this.bridgeHandler.jsxCloseAndNewWindow(params, function);
        } else if (TextUtils.equals(method, "jsx_startApp")) {
            this.bridgeHandler.jsxStartApp(params, function);
        } else if (TextUtils.equals(method, "jsx_canIUse")) {
            this.bridgeHandler.jsxCanIUse(params, function);
        } else if (TextUtils.equals(method, "jsx_openDeepLink")) {
            this.bridgeHandler.jsxOpenDeepLink(params, function);
        } else if (TextUtils.equals(method, "jsx_notifyPaySuccess")) {
            this.bridgeHandler.jsxNotifyPaySuccess(params, function);
        } else if (TextUtils.equals(method, "jsx_statistics")) {
            this.bridgeHandler.jsxStatistics(params, function);
        } else if (TextUtils.equals(method, "jsx_queryApp")) {
            this.bridgeHandler.jsxQueryApp(params, function);
        } else if (TextUtils.equals(method, "jsx_goRouter")) {
            this.bridgeHandler.jsxGoRouter(params, function);
        } else if (TextUtils.equals(method, "jsx_getHeaderInfo")) {
            this.bridgeHandler.jsxGetHeaderInfo(params, function);
        } else if (TextUtils.equals(method, "jsx_getReportInfo")) {
            this.bridgeHandler.jsxGetReportInfo(params, function);
        } else if (TextUtils.equals(method, "jsx_wxPay")) {
            this.bridgeHandler.jsxWxPay(params, function);
        } else if (TextUtils.equals(method, "jsx_requestAppUpgrade")) {
            this.bridgeHandler.jsxRequestAppUpgrade(params, function);
        } else if (!handleCustomMethod(method, params, function)) {
            sendNotFound(function);
        }
    }

    @Override
    public void handler(String data, CallBackFunction function) {
        // Rejects an empty payload or a missing handler before any parsing.
        if (TextUtils.isEmpty(data) || (bridgeHandler == null)) {
            sendNotFound(function);
            return;
        }

        try {
            // A missing "method" makes getString throw, which the catch below turns into a
            // not-found reply; org.json coerces a non-string params value to its JSON text, so
            // {"method":"jsx_getData","params":{"k":"a"}} yields params {"k":"a"} as a string.
            JSONObject jsonObj = new JSONObject(data);
            String method = jsonObj.getString("method");
            // An absent params becomes "" rather than null, so handlers always get a non-null
            // string.
            String params = jsonObj.has("params") ? jsonObj.getString("params") : "";
            dispatchMethod(method, params, function);
        } catch (Exception e) {
            e.printStackTrace();
            sendNotFound(function);
        }
    }

}
