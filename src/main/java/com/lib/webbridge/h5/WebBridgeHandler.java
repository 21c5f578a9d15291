/*
 * Answers each JavaScript bridge call from an embedded H5 page. It parses the JSON parameter
 * string, acts through the web controller, app services, MMKV storage, AES helpers or the package
 * manager, and reports a result code, plus data where needed, through the CallBackFunction. The
 * controller and activity are held weakly, so each handler that uses the controller re-reads the
 * reference and treats a cleared one as an error or an invalid-params case. Handlers reply once
 * and at once when given a callback, with two exceptions: jsxGetUserInfo may defer its reply until
 * a server fetch returns, and jsxGoBack replies only when a controller exists. Exceptions thrown
 * inside each try block are printed and mapped to CODE_ERROR.
 */
package com.lib.webbridge.h5;

import app.service.ServiceProvider;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.github.lzyzsd.jsbridge2.CallBackFunction;
import com.google.gson.JsonObject;
import com.lib.base.callback.ICallback;
import com.lib.base.util.AesUtils;
import com.lib.base.util.AppConfig;
import com.lib.base.util.JsonUtils2;
import com.lib.base.util.MmkvStore;
import com.lib.base.util.PackageUtils2;
import com.lib.base.util.reflect.ReflectUtils;
import com.lib.bridge.common.BUserInfo;
import com.lib.bridge.common.BridgeDataFactory;
import com.lib.bridge.common.ResponseCode;
import com.lib.service.data.WebConfig;
import com.lib.service.data.WlbEvent;
import com.lib.service.services.IMainService;

import java.lang.ref.WeakReference;
import java.util.List;

import org.json.JSONObject;

/**
 * 嵌套h5的通用消息处理器
 */
public class WebBridgeHandler implements IBridgeHandler {
    /**
     * Weak, so the handler does not keep the controller, and through it the fragment, alive. get()
     * may return null once it is collected, and handlers that use it check for that.
     */
    protected WeakReference<BridgeWebController> controllerRef;
    protected WeakReference<Activity> activityRef;

    public WebBridgeHandler(BridgeWebController controller, Activity activity) {
        this.controllerRef = new WeakReference<>(controller);
        this.activityRef = new WeakReference<>(activity);
    }

    private Activity getActivity() {
        return activityRef == null ? null : activityRef.get();
    }

    @Override
    public void jsxCanIUse(String jsonParams, CallBackFunction callback) {
        int code = ResponseCode.CODE_SUCCESS;
        JsonObject data = new JsonObject();

        if (TextUtils.isEmpty(jsonParams)) {
            code = ResponseCode.CODE_INVALID_PARAMS;
        } else {
            try {
                JSONObject json = new JSONObject(jsonParams);
                // methodList is read as a string that itself holds a JSON array of method names,
                // such as "[\"a\",\"b\"]"; a missing key gives "" here.
                String strMethodList = json.has("methodList") ? json.optString("methodList") : "";
                List<String> methodList = JsonUtils2.fromJsonList(strMethodList, String.class);

                JsonObject supportMethodDataResult = new JsonObject();
                if (methodList != null && !methodList.isEmpty()) {
                    // Supported names are the static field values of
                    // BridgeConstant.MethodJsCallJava, gathered by reflection. If they contain "a"
                    // but not "b", the request ["a","b"] yields result {"a":1,"b":0}. Empty names
                    // are skipped, and a null or empty list leaves result as {}.
                    List<String> supportMethodData = ReflectUtils.getStaticFieldValues(BridgeConstant.MethodJsCallJava.class);
                    for (String methodItem : methodList) {
                        if (!TextUtils.isEmpty(methodItem)) {
                            supportMethodDataResult.addProperty(methodItem, supportMethodData.contains(methodItem) ? 1 : 0);
                        }
                    }
                }
                data.add("result", supportMethodDataResult);
                code = ResponseCode.CODE_SUCCESS;
            } catch (Exception e) {
                e.printStackTrace();
                code = ResponseCode.CODE_ERROR;
            }
        }
        if (callback != null) {
            callback.onCallBack(BridgeDispatcher.buildResponse(code, data));
        }
    }

    @Override
    public void jsxCloseAndNewWindow(String jsonParams, CallBackFunction callback) {
        int code = ResponseCode.CODE_SUCCESS;
        BridgeWebController controller = controllerRef == null ? null : controllerRef.get();

        if (TextUtils.isEmpty(jsonParams) || controller == null) {
            code = ResponseCode.CODE_INVALID_PARAMS;
        } else {
            try {
                // The current activity is finished before the parameters are parsed, so a
                // malformed url or config still closes the window and then reports CODE_ERROR.
                controller.finish();
                JSONObject json = new JSONObject(jsonParams);
                String url = json.has("url") ? json.getString("url") : "";
                WebConfig webConfig = json.has("config")
                        ? JsonUtils2.fromJson(json.optString("config", ""), WebConfig.class) : null;

                // url is passed on even when empty, and webConfig is null when the config key is
                // absent.
                BridgeWebActivity.startWithConfig(url, webConfig);
            } catch (Exception e) {
                e.printStackTrace();
                code = ResponseCode.CODE_ERROR;
            }
        }
        if (callback != null) {
            callback.onCallBack(BridgeDispatcher.buildCodeResponse(code));
        }
    }

    @Override
    public void jsxCloseWindow(String jsonParams, CallBackFunction callback) {
        int code = ResponseCode.CODE_SUCCESS;
        BridgeWebController controller = controllerRef == null ? null : controllerRef.get();

        // Closing works only while the controller is still reachable; otherwise the reply is
        // CODE_ERROR.
        if (controller != null) {
            controller.finish();
        } else {
            code = ResponseCode.CODE_ERROR;
        }

        if (callback != null) {
            callback.onCallBack(BridgeDispatcher.buildCodeResponse(code));
        }
    }

    @Override
    public void jsxDecryptString(String jsonParams, CallBackFunction callback) {
        int code = ResponseCode.CODE_SUCCESS;
        JsonObject data = new JsonObject();
        if (!TextUtils.isEmpty(jsonParams)) {
            try {
                JSONObject json = new JSONObject(jsonParams);
                String encryptText = json.has("encryptText") ? json.getString("encryptText") : "";
                // A missing encryptText passes "" to decrypt. Any exception from parsing or
                // AesUtils.decrypt becomes CODE_ERROR, and data then stays an empty object.
                String plainText = AesUtils.decrypt(encryptText);
                data.addProperty("plainText", plainText);
            } catch (Exception exception) {
                exception.printStackTrace();
                code = ResponseCode.CODE_ERROR;
            }
        } else {
            code = ResponseCode.CODE_INVALID_PARAMS;
        }

        if (callback != null) {
            callback.onCallBack(BridgeDispatcher.buildResponse(code, data));
        }
    }

    @Override
    public void jsxEncryptString(String jsonParams, CallBackFunction callback) {
        int code = ResponseCode.CODE_SUCCESS;
        JsonObject data = new JsonObject();
        if (!TextUtils.isEmpty(jsonParams)) {
            try {
                JSONObject json = new JSONObject(jsonParams);
                String plainText = json.has("plainText") ? json.getString("plainText") : "";
                // Mirrors jsxDecryptString: a missing plainText passes "", and any failure gives
                // CODE_ERROR with an empty data object.
                String encryptText = AesUtils.encrypt(plainText);
                data.addProperty("encryptText", encryptText);
            } catch (Exception exception) {
                exception.printStackTrace();
                code = ResponseCode.CODE_ERROR;
            }
        } else {
            code = ResponseCode.CODE_INVALID_PARAMS;
        }

        if (callback != null) {
            callback.onCallBack(BridgeDispatcher.buildResponse(code, data));
        }
    }

    @Override
    public void jsxForceLoad(String jsonParams, CallBackFunction callback) {
        // Starts as CODE_ERROR and becomes success only once reload returns, so a cleared
        // controller and a throwing reload both report an error.
        int code = ResponseCode.CODE_ERROR;
        BridgeWebController controller = controllerRef == null ? null : controllerRef.get();
        if (controller != null) {
            try {
                controller.reload();
                code = ResponseCode.CODE_SUCCESS;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (callback != null) {
            callback.onCallBack(BridgeDispatcher.buildCodeResponse(code));
        }
    }

    @Override
    public void jsxGetAppInfo(String jsonParams, CallBackFunction callback) {
        int code = ResponseCode.CODE_SUCCESS;
        JsonObject data = null;

        try {
            // data stays null when building the app info throws, so the response carries
            // CODE_ERROR with null data.
            data = BridgeDataFactory.createAppInfo().toJsonObject();
        } catch (Exception e) {
            e.printStackTrace();
            code = ResponseCode.CODE_ERROR;
        }

        if (callback != null) {
            callback.onCallBack(BridgeDispatcher.buildResponse(code, data));
        }
    }

    @Override
    public void jsxGetData(String jsonParams, CallBackFunction callback) {
        int code = ResponseCode.CODE_SUCCESS;
        JsonObject data = new JsonObject();

        if (!TextUtils.isEmpty(jsonParams)) {
            try {
                JSONObject json = new JSONObject(jsonParams);
                // The key is echoed back so the page can match replies. It is read from the
                // "BridgeH5" MMKV namespace that jsxSaveData writes; an absent key reads as "",
                // and an unknown key yields value "".
                String key = json.has("key") ? json.getString("key") : "";
                data.addProperty("key", key);
                String value = MmkvStore.getStringIn("BridgeH5", key, "");
                data.addProperty("value", value);
            } catch (Exception e) {
                e.printStackTrace();
                code = ResponseCode.CODE_ERROR;
            }
        } else {
            code = ResponseCode.CODE_INVALID_PARAMS;
        }

        if (callback != null) {
            callback.onCallBack(BridgeDispatcher.buildResponse(code, data));
        }
    }

    @Override
    public void jsxGetDeviceData(String jsonParams, CallBackFunction callback) {
        int code = ResponseCode.CODE_SUCCESS;
        JsonObject data = null;

        try {
            // Same pattern as jsxGetAppInfo: a failure while building the device data leaves null
            // data with CODE_ERROR.
            data = BridgeDataFactory.createDeviceData().toJsonObject();
        } catch (Exception e) {
            e.printStackTrace();
            code = ResponseCode.CODE_ERROR;
        }

        if (callback != null) {
            callback.onCallBack(BridgeDispatcher.buildResponse(code, data));
        }
    }

    @Override
    public void jsxGetHeaderInfo(String jsonParams, CallBackFunction callback) {
        // Starts as CODE_ERROR, so a null header from the statistics service is reported as an
        // error with null data.
        int code = ResponseCode.CODE_ERROR;
        JsonObject data = null;

        try {
            JSONObject jsonObject = ServiceProvider.getStatisticsService().getHeaderInfo();
            if (jsonObject != null) {
                // The header is an org.json object. Round-tripping it through its string turns it
                // into the Gson JsonObject the response builder takes.
                data = JsonUtils2.fromJson(jsonObject.toString(), JsonObject.class);
                code = ResponseCode.CODE_SUCCESS;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (callback != null) {
            callback.onCallBack(BridgeDispatcher.buildResponse(code, data));
        }
    }

    @Override
    public void jsxGetLoginState(String jsonParams, CallBackFunction callback) {
        int code = ResponseCode.CODE_SUCCESS;
        JsonObject data = new JsonObject();

        try {
            boolean isLogin = ServiceProvider.getAccountService().isLogin();
            // Sent as a JSON boolean; a failing account service gives CODE_ERROR with an empty
            // object.
            data.addProperty("isLogin", isLogin);
        } catch (Exception e) {
            e.printStackTrace();
            code = ResponseCode.CODE_ERROR;
        }

        if (callback != null) {
            callback.onCallBack(BridgeDispatcher.buildResponse(code, data));
        }
    }

    @Override
    public void jsxGetReportInfo(String jsonParams, CallBackFunction callback) {
        int code = ResponseCode.CODE_SUCCESS;
        JsonObject data = new JsonObject();

        try {
            long firstTime = ServiceProvider.getMainService().getFirstLaunchTime();
            // activeTime carries the main service's first-launch time, and notUsed carries the
            // value returned by isFuncUsed().
            data.addProperty("activeTime", firstTime);
            data.addProperty("notUsed", ServiceProvider.getMainService().isFuncUsed());
        } catch (Exception e) {
            e.printStackTrace();
            code = ResponseCode.CODE_ERROR;
        }

        if (callback != null) {
            callback.onCallBack(BridgeDispatcher.buildResponse(code, data));
        }
    }

    @Override
    public void jsxGetUserInfo(String jsonParams, CallBackFunction callback) {
        int code = ResponseCode.CODE_SUCCESS;
        JsonObject data = null;

        try {
            BUserInfo userInfo = BridgeDataFactory.createUserInfo();
            boolean needCheckUid = true;
            if (!TextUtils.isEmpty(jsonParams)) {
                JSONObject paramJson = new JSONObject(jsonParams);
                // checkUid defaults to true when params are empty or the key is absent. getBoolean
                // throws on a value it cannot read as a boolean, which ends in CODE_ERROR.
                needCheckUid = paramJson.has("checkUid") ? paramJson.getBoolean("checkUid") : true;
            }

            // With the check on and no uid yet, the user info is fetched from the server and the
            // reply is sent from that callback instead. A failure to read reqId only leaves it
            // empty.
            if (needCheckUid && TextUtils.isEmpty(userInfo.getUid())) {
                String reqId = "";
                if (!TextUtils.isEmpty(jsonParams)) {
                    try {
                        JSONObject json = new JSONObject(jsonParams);
                        reqId = json.has("reqId") ? json.getString("reqId") : "";
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                ServiceProvider.getAccountService().getUserInfoFromServer(reqId, new ICallback<Boolean>() {
                    @Override
                    public void onResult(@Nullable Boolean result) {
                        if (callback != null) {
                            // This reply is always CODE_SUCCESS and rebuilds the user info after
                            // the fetch, whatever Boolean the callback receives.
                            callback.onCallBack(BridgeDispatcher.buildResponse(ResponseCode.CODE_SUCCESS,
                                    BridgeDataFactory.createUserInfo().toJsonObject()));
                        }
                    }
                }, true);
                // Returning here keeps the final block from also sending an immediate reply.
                return;
            }

            data = BridgeDataFactory.createUserInfo().toJsonObject();
        } catch (Exception e) {
            e.printStackTrace();
            code = ResponseCode.CODE_ERROR;
        }

        if (callback != null) {
            callback.onCallBack(BridgeDispatcher.buildResponse(code, data));
        }
    }

    @Override
    public void jsxGoBack(String jsonParams, CallBackFunction callback) {
        // With no controller nothing happens and the callback is never invoked.
        BridgeWebController controller = controllerRef == null ? null : controllerRef.get();

        if (controller != null) {
            controller.goBack();
            // The reply is built by hand as {"code": CODE_SUCCESS} rather than through
            // BridgeDispatcher.
            JSONObject obj = new JSONObject();
            try {
                obj.put("code", ResponseCode.CODE_SUCCESS);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (callback != null) {
                callback.onCallBack(obj.toString());
            }
        }
    }

    @Override
    public void jsxGoRouter(String jsonParams, CallBackFunction callback) {
        int code = ResponseCode.CODE_SUCCESS;
        JsonObject data = new JsonObject();

        if (TextUtils.isEmpty(jsonParams)) {
            code = ResponseCode.CODE_INVALID_PARAMS;
        } else {
            try {
                JSONObject json = new JSONObject(jsonParams);
                // optString gives "" for a missing router, which counts as invalid; data is always
                // sent as an empty object.
                String router = json.optString("router", "");
                if (TextUtils.isEmpty(router)) {
                    code = ResponseCode.CODE_INVALID_PARAMS;
                } else {
                    ServiceProvider.getMainService().deeplink(router);
                }
            } catch (Exception e) {
                e.printStackTrace();
                code = ResponseCode.CODE_ERROR;
            }
        }
        if (callback != null) {
            callback.onCallBack(BridgeDispatcher.buildResponse(code, data));
        }
    }

    @Override
    public void jsxGoToLogin(String jsonParams, CallBackFunction callback) {
        String reqId = "";
        // A failure to read reqId is printed and ignored; login is started either way.
        if (!TextUtils.isEmpty(jsonParams)) {
            try {
                JSONObject json = new JSONObject(jsonParams);
                reqId = json.has("reqId") ? json.getString("reqId") : "";
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        ServiceProvider.getAccountService().gotoLogin(reqId);
        if (callback != null) {
            // The immediate reply is always CODE_ERROR; gotoLogin's outcome is not reported
            // through this callback.
            callback.onCallBack(BridgeDispatcher.buildCodeResponse(ResponseCode.CODE_ERROR));
        }
    }

    @Override
    public void jsxIsVisible(String jsonParams, CallBackFunction callback) {
        int code = ResponseCode.CODE_SUCCESS;
        JsonObject jsonResult = new JsonObject();
        BridgeWebController controller = controllerRef == null ? null : controllerRef.get();

        if (controller != null) {
            try {
                // The controller's visibility value is passed through as is. With no controller
                // the reply is CODE_ERROR with an empty object.
                int isVisible = controller.isVisible();
                jsonResult.addProperty("isVisible", isVisible);
            } catch (Exception e) {
                e.printStackTrace();
                code = ResponseCode.CODE_ERROR;
            }
        } else {
            code = ResponseCode.CODE_ERROR;
        }

        if (callback != null) {
            callback.onCallBack(BridgeDispatcher.buildResponse(code, jsonResult));
        }
    }

    @Override
    public void jsxNotifyPaySuccess(String jsonParams, CallBackFunction callback) {
        String reqId = "";
        if (!TextUtils.isEmpty(jsonParams)) {
            try {
                JSONObject json = new JSONObject(jsonParams);
                reqId = json.has("reqId") ? json.getString("reqId") : "";
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // After the server fetch, the page gets a jsx_onLoginChanged event with rebuilt user info,
        // provided the controller is still alive. This event arrives separately from the direct
        // reply below.
        ServiceProvider.getAccountService().getUserInfoFromServer(reqId, new ICallback<Boolean>() {
            @Override
            public void onResult(@Nullable Boolean result) {
                BridgeWebController controller = controllerRef.get();
                if (controller != null) {
                    JsonObject params = BridgeDataFactory.createUserInfo().toJsonObject();
                    controller.sendEvent("jsx_onLoginChanged", params);
                }
            }
        }, false);
        if (callback != null) {
            // The direct reply is CODE_ERROR and is sent before the fetch completes.
            callback.onCallBack(BridgeDispatcher.buildCodeResponse(ResponseCode.CODE_ERROR));
        }
    }

    @Override
    public void jsxOnNeedInterceptBack(String jsonParams, CallBackFunction callback) {
        BridgeWebController controller = controllerRef == null ? null : controllerRef.get();
        int code = ResponseCode.CODE_ERROR;

        if (!TextUtils.isEmpty(jsonParams) && controller != null) {
            try {
                JSONObject json = new JSONObject(jsonParams);
                // Only the value 1 turns interception on; 0, a missing key or any other number
                // turns it off. A value that is not an integer throws and leaves CODE_ERROR.
                int needIntercept = json.has("needIntercept") ? json.getInt("needIntercept") : 0;
                controller.setNeedIntercept(needIntercept == 1);

                code = ResponseCode.CODE_SUCCESS;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (callback != null) {
            callback.onCallBack(BridgeDispatcher.buildCodeResponse(code));
        }
    }

    @Override
    public void jsxOpenDeepLink(String jsonParams, CallBackFunction callback) {
        int code = ResponseCode.CODE_SUCCESS;

        if (TextUtils.isEmpty(jsonParams)) {
            code = ResponseCode.CODE_INVALID_PARAMS;
        } else {
            try {
                JSONObject json = new JSONObject(jsonParams);
                String deepLink = json.has("deepLink") ? json.getString("deepLink") : "";
                if (TextUtils.isEmpty(deepLink)) {
                    code = ResponseCode.CODE_INVALID_PARAMS;
                } else {
                    IMainService mainService = ServiceProvider.getMainService();
                    // Links the main service recognises as in-app are routed through it; all
                    // others open through ACTION_VIEW.
                    if (mainService.isInnerDeeplink(deepLink)) {
                        mainService.deeplink(deepLink);
                    } else {
                        final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(deepLink));
                        // NEW_TASK is required because the start comes from the application
                        // context, not an Activity. A link no app can handle throws
                        // ActivityNotFoundException, which is reported as CODE_ERROR.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        AppConfig.getApplication().startActivity(intent);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                code = ResponseCode.CODE_ERROR;
            }
        }
        if (callback != null) {
            callback.onCallBack(BridgeDispatcher.buildCodeResponse(code));
        }
    }

    @Override
    public void jsxQueryApp(String jsonParams, CallBackFunction callback) {
        int code = ResponseCode.CODE_SUCCESS;
        JsonObject data = new JsonObject();

        if (TextUtils.isEmpty(jsonParams)) {
            code = ResponseCode.CODE_INVALID_PARAMS;
        } else {
            try {
                JSONObject json = new JSONObject(jsonParams);
                String packageName = json.optString("packageName", "");
                if (TextUtils.isEmpty(packageName)) {
                    code = ResponseCode.CODE_INVALID_PARAMS;
                } else {
                    data.addProperty("packageName", packageName);
                    boolean installed = PackageUtils2.isPackageInstalled(AppConfig.getApplication(), packageName);
                    data.addProperty("installed", installed);
                    // Version code and name are added only for installed packages, so they are
                    // absent whenever installed is false.
                    if (installed) {
                        int versionCode = PackageUtils2.getVersionCodeOf(AppConfig.getApplication(), packageName);
                        data.addProperty("appVersionCode", versionCode);
                        String versionName = PackageUtils2.getVersionNameOf(AppConfig.getApplication(), packageName);
                        data.addProperty("appVersionName", versionName);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                code = ResponseCode.CODE_ERROR;
            }
        }
        if (callback != null) {
            callback.onCallBack(BridgeDispatcher.buildResponse(code, data));
        }
    }

    @Override
    public void jsxRequestAppUpgrade(String jsonParams, CallBackFunction callback) {
        boolean manualCheck = false;

        try {
            // Empty or malformed params throw here and leave manualCheck false. The upgrade
            // request is still made and CODE_SUCCESS is returned either way.
            JSONObject json = new JSONObject(jsonParams);
            manualCheck = json.optBoolean("manualCheck", false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        ServiceProvider.getMainService().requestAppUpgrade(manualCheck);
        if (callback != null) {
            callback.onCallBack(BridgeDispatcher.buildCodeResponse(ResponseCode.CODE_SUCCESS));
        }
    }

    @Override
    public void jsxSaveData(String jsonParams, CallBackFunction callback) {
        int code = ResponseCode.CODE_SUCCESS;

        if (!TextUtils.isEmpty(jsonParams)) {
            try {
                JSONObject json = new JSONObject(jsonParams);
                String key = json.has("key") ? json.getString("key") : "";
                // An absent key or value is stored as "". getString turns values that are not
                // strings into their text, so a number 5 is stored as "5".
                String value = json.has("value") ? json.getString("value") : "";
                MmkvStore.putStringIn("BridgeH5", key, value);
            } catch (Exception e) {
                e.printStackTrace();
                code = ResponseCode.CODE_ERROR;
            }
        } else {
            code = ResponseCode.CODE_INVALID_PARAMS;
        }

        if (callback != null) {
            callback.onCallBack(BridgeDispatcher.buildCodeResponse(code));
        }
    }

    @Override
    public void jsxSetEnableRefresh(String jsonParams, CallBackFunction callback) {
        int code = ResponseCode.CODE_ERROR;
        BridgeWebController controller = controllerRef == null ? null : controllerRef.get();
        if (!TextUtils.isEmpty(jsonParams) && controller != null) {
            try {
                JSONObject json = new JSONObject(jsonParams);
                if (json.has("enableRefresh")) {
                    // Read as an int, where any non-zero value enables refresh and 0 or a
                    // non-numeric value disables it.
                    controller.setRefreshEnabled(json.optInt("enableRefresh") != 0);
                }

                // Colours are applied only when both keys exist. Colour parse errors are swallowed
                // inside setRefreshColors, so the reply is still CODE_SUCCESS.
                if (json.has("bgRefreshColor") && json.has("refreshBallColor")) {
                    controller.setRefreshColors(json.optString("bgRefreshColor"), json.optString("refreshBallColor"));
                }
                code = ResponseCode.CODE_SUCCESS;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (callback != null) {
            callback.onCallBack(BridgeDispatcher.buildCodeResponse(code));
        }
    }

    @Override
    public void jsxStartApp(String jsonParams, CallBackFunction callback) {
        int code = ResponseCode.CODE_SUCCESS;
        try {
            JSONObject json = new JSONObject(jsonParams);
            String packageName = json.optString("packageName");
            // getLaunchIntentForPackage returns null for a package without a launch entry. The
            // Intent copy constructor then throws, which is caught as a Throwable and reported as
            // CODE_ERROR.
            Intent it = new Intent(AppConfig.getApplication().getPackageManager().getLaunchIntentForPackage(packageName));

            ResolveInfo ri = AppConfig.getApplication().getPackageManager().resolveActivity(it, PackageManager.MATCH_ALL);
            // When no activity resolves, nothing is started and the code stays CODE_SUCCESS.
            if (ri != null) {
                it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                AppConfig.getApplication().startActivity(it);
            }
        } catch (Throwable e) {
            e.printStackTrace();
            code = ResponseCode.CODE_ERROR;
        }

        if (callback != null) {
            callback.onCallBack(BridgeDispatcher.buildCodeResponse(code));
        }
    }

    @Override
    public void jsxStartCommonWebActivity(String jsonParams, CallBackFunction callback) {
        int code = ResponseCode.CODE_SUCCESS;

        if (TextUtils.isEmpty(jsonParams)) {
            code = ResponseCode.CODE_INVALID_PARAMS;
        } else {
            try {
                JSONObject json = new JSONObject(jsonParams);
                String url = json.has("url") ? json.getString("url") : "";
                WebConfig webConfig = json.has("config")
                        ? JsonUtils2.fromJson(json.optString("config", ""), WebConfig.class) : null;

                // Unlike jsxCloseAndNewWindow, an empty url is rejected here and the current
                // window stays open.
                if (TextUtils.isEmpty(url)) {
                    code = ResponseCode.CODE_INVALID_PARAMS;
                } else {
                    BridgeWebActivity.startWithConfig(url, webConfig);
                }
            } catch (Exception e) {
                e.printStackTrace();
                code = ResponseCode.CODE_ERROR;
            }
        }
        if (callback != null) {
            callback.onCallBack(BridgeDispatcher.buildCodeResponse(code));
        }
    }

    @Override
    public void jsxStatistics(String jsonParams, CallBackFunction callback) {
        int code = ResponseCode.CODE_SUCCESS;

        if (TextUtils.isEmpty(jsonParams)) {
            code = ResponseCode.CODE_INVALID_PARAMS;
        } else {
            try {
                // The whole parameter string is parsed as a WlbEvent, and an event without an
                // actionId is rejected as invalid params.
                WlbEvent wlbEvent = JsonUtils2.fromJson(jsonParams, WlbEvent.class);
                if (wlbEvent == null || TextUtils.isEmpty(wlbEvent.getActionId())) {
                    code = ResponseCode.CODE_INVALID_PARAMS;
                } else {
                    ServiceProvider.getStatisticsService().sendEvent(wlbEvent);
                }
            } catch (Exception e) {
                e.printStackTrace();
                code = ResponseCode.CODE_ERROR;
            }
        }

        if (callback != null) {
            callback.onCallBack(BridgeDispatcher.buildCodeResponse(code));
        }
    }

    @Override
    public void jsxWxPay(String jsonParams, CallBackFunction callback) {
        int code = ResponseCode.CODE_SUCCESS;

        try {
            // The full parameter object is forwarded to the main service as parsed, and any parse
            // or send failure gives CODE_ERROR.
            JsonObject payParams = JsonUtils2.fromJson(jsonParams, JsonObject.class);
            ServiceProvider.getMainService().sendWxPayEvent(payParams);
        } catch (Exception e) {
            e.printStackTrace();
            code = ResponseCode.CODE_ERROR;
        }
        if (callback != null) {
            callback.onCallBack(BridgeDispatcher.buildCodeResponse(code));
        }
    }
}
