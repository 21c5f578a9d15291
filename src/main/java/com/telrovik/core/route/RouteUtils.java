package com.telrovik.core.route;

import app.service.ServiceProvider;

import android.app.Activity;
import android.app.Application;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.Nullable;

import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.launcher.ARouter;
import com.lib.base.callback.ICallback;
import com.lib.base.compat.ToastCompat;
import com.lib.base.thread.TaskExecutor;
import com.lib.base.util.NumberUtils;
import com.lib.base.util.ParamDecoder;
import com.lib.http.RequestCallback;
import com.telrovik.core.api.ConfigRequests;
import com.telrovik.core.bean.FeatureEntryData;
import com.telrovik.core.func.TrialHelper;
import com.telrovik.core.ui.dialog.TwoButtonDialog;
import com.telrovik.core.utils.ActivityNavigator;
import com.telrovik.os.AppRuntime;
import com.telrovik.os.VisibleObserver;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class RouteUtils {

    private static final String TAG = "ARouterUtils";

    /**
     * Skips the trial and empty-type checks and goes straight to the server request. LoginCallback
     * uses this to replay a request after login.
     */
    static void scanAndOpen(String scanTypeStr, String statisticsTypeStr, String fromStatisticsType, String tabTypeStr, ICallback<Boolean> callback){
        requestScan(scanTypeStr, statisticsTypeStr, fromStatisticsType, tabTypeStr, callback);
    }

    public static void open(Activity act, FeatureEntryData data, ICallback<Boolean> callback){
        // A null data returns without ever calling the callback.
        if (data == null){
            return;
        }
        openFeature(act, data.getType(), data.getStatisticsType(), data.getTabType(), callback);
    }

    public static void openPage(String pagePath, FeatureEntryData data){
        openRoute(pagePath, data.toMap());
    }

    public static void openPageWithParams(String pagePath, FeatureEntryData data, Map<String,String> otherParams){
        // Entries from otherParams are put over those from data.toMap(), so a key present in both
        // takes the otherParams value.
        Map<String, String> map = data.toMap();
        if (otherParams!=null && !otherParams.isEmpty()){
            if (map == null){
                map = new HashMap<>();
            }
            map.putAll(otherParams);
        }
        openRoute(pagePath, map);
    }

    /**
     * 如果有扫描权限则直接打开，没有则申请
     *
     * @param scanTypeStr  扫描类型，也是跳转类型
     * @param statisticsTypeStr 来源Id用于统计
     * @param tabTypeStr 点击的Tab名字
     * @param callback 权限申请结果
     */
    public static void openFeature(Activity activity, String scanTypeStr,  String statisticsTypeStr, String tabTypeStr, ICallback<Boolean> callback) {
        openFeatureWithFrom(activity, scanTypeStr, statisticsTypeStr, "", tabTypeStr, callback);
    }

    /**
     * 如果有扫描权限则直接打开，没有则申请
     *
     * @param scanTypeStr  扫描类型，也是跳转类型
     * @param statisticsTypeStr 来源Id用于统计
     * @param fromStatisticsType 上级来源，用于统计
     * @param tabTypeStr 点击的Tab名字
     * @param callback 权限申请结果
     */
    public static void openFeatureWithFrom(Activity activity, String scanTypeStr,  String statisticsTypeStr, String fromStatisticsType, String tabTypeStr, ICallback<Boolean> callback) {
        // The trial dialog replaces the rest of the flow. Confirm opens the statistics page, while
        // cancel runs the server request. The dialog is posted to the main thread.
        if (TrialHelper.Companion.isTrialAvailable()) {
            TaskExecutor.executeOnMain(() -> showTwoButtonDialog(activity, statisticsTypeStr, tabTypeStr, scanTypeStr, fromStatisticsType, callback));
            return;
        }

        //打开VIP里面，不需要请求接口，直接打开页面
        if (TextUtils.isEmpty(scanTypeStr)){
            // For an empty type, a VIP user gets true at once. A non-VIP user is sent to the
            // statistics page and the callback is never called.
            if (ServiceProvider.getAccountService().isVip()){
                if (callback!=null){
                    callback.onResult(true);
                }
            }else{
                ActivityNavigator.openStatisticsPage(statisticsTypeStr,tabTypeStr,null);
            }
            return;
        }

        requestScan(scanTypeStr, statisticsTypeStr,fromStatisticsType,tabTypeStr,callback);
    }

    public static void openRoute(String path, Map<String,String> map) {
        //拼串
        String routeUrl =  buildUrl(path, map);
        dealDeeplink(routeUrl);
    }

    public static String buildUrl(String path, Map<String,String> map){
        // The placeholder host is kept so isRouteLink accepts the result; dealDeeplink later swaps
        // it for the package name.
        String routeUrl = "app://{scan_2345}" + path;
        return ParamDecoder.appendParams(routeUrl, map);
    }

    /**
     * 跳转到ARouter中，只处理 isRouteLink 认可的链接，链接中的参数通过postCard传递
     *
     * @param routerPath 路由链接
     * @param statisticsType 统计来源，非空时以 key_statistics_type 传递
     */
    public static void dealDeeplink(String routerPath, String statisticsType) {
        Log.d(TAG, "dealDeeplink: " + routerPath);
        if (TextUtils.isEmpty(routerPath)) {
            return;
        }
        // Links that start with neither accepted prefix are dropped without navigating.
        if (!isRouteLink(routerPath)) {
            return;
        }
        // The prefix check runs on the raw link, before the placeholder is replaced.
        String deepLink = routerPath.replace("{scan_2345}", AppRuntime.getContext().getPackageName());
        HashMap<String, String> postCardHashMap = null;

        // Parameters are parsed only when a query exists. A null result becomes an empty map so
        // the statistics key can still be added.
        if (deepLink.contains("?")) {
            postCardHashMap = ParamDecoder.parseParams(deepLink);
        }

        if (postCardHashMap == null) {
            postCardHashMap = new HashMap<>();
        }

        if (!TextUtils.isEmpty(statisticsType)) {
            postCardHashMap.put("key_statistics_type",statisticsType);
        }


        if (!postCardHashMap.isEmpty()) {
            openWithVipCheck(deepLink.contains("?") ? stripQuery(deepLink) : deepLink, postCardHashMap, statisticsType);
        } else {
            navigateTo(deepLink);
        }
    }

    private static void openWithVipCheck(String path, HashMap<String, String>postCardHashMap, String statisticsType){
        // Without key_check_vip the link opens directly. A value of 1 routes key_type and tabType
        // through openFeature and navigates in its callback. Any other value, including an
        // unparseable one that becomes 0, also opens directly.
        if (postCardHashMap == null || !postCardHashMap.containsKey("key_check_vip")) {
            navigate(path, postCardHashMap);
            return;
        }
        String type = postCardHashMap.get("key_type");
        int param = NumberUtils.toInt(postCardHashMap.get("key_check_vip"), 0);
        boolean checkVipFeatureAuth = (param == 1);
        if (checkVipFeatureAuth) {
            // navigateAfterVip ignores the Boolean, so navigation follows whenever openFeature
            // reports a result, and that only ever happens with true.
            openFeature(VisibleObserver.getInstance().getCurrentActivity(), type, statisticsType, postCardHashMap.get("tabType"), it -> {
                navigateAfterVip(path, postCardHashMap, it);
            });
        } else {
            navigate(path, postCardHashMap);
        }
    }

    /**
     * 跳转到ARouter中，不带统计来源
     *
     * @param actPath 路由链接
     */
    public static void dealDeeplink(String actPath) {
        dealDeeplink(actPath, "");
    }

    private static String stripQuery(String deepLink) {
        if (!TextUtils.isEmpty(deepLink)) {
            // Returns the part before the first '?'. An empty input or a '?' at index 0 gives
            // null.
            int index = deepLink.indexOf("?");
            if (index > 0 && index < deepLink.length()) {
                return deepLink.substring(0, index);
            }
        }
        return null;
    }

    /**
     * 不带参数直接跳转
     *
     * @param path the url to navigate
     */
    private static void navigateTo(String path) {
        navigate(path, null);
    }

    private static void navigate(String path, HashMap<String, String> postCardHashMap) {
        // An exception from parsing or routing is printed rather than passed to the caller.
        try {
            Uri routeUri = Uri.parse(path);
            if (routeUri != null) {
                Postcard post = ARouter.getInstance().build(routeUri);
                // 如果有额外数据需要通过postCard传递
                if (postCardHashMap != null && postCardHashMap.keySet() != null) {
                    Set<String> keySet = postCardHashMap.keySet();
                    for (String key : keySet) {
                        // Empty keys and empty values are skipped, so a parameter such as a= is
                        // not passed on.
                        if (TextUtils.isEmpty(key)) {
                            continue;
                        }
                        String value = postCardHashMap.get(key);
                        if (TextUtils.isEmpty(value)) {
                            continue;
                        }
                        post.withString(key, value);
                    }
                }
                post.navigation();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void navigateAfterVip(String path, HashMap postCardHashMap, Boolean it) {
        navigate(path, postCardHashMap);
    }

    /**
     * Keeps the original request arguments so that a 401 can replay the same request after login.
     */
    static class ScanCallback implements RequestCallback<Object> {

        final String scanType;
        final String statisticsType;
        final String fromStatisticsType;
        final String tabType;
        final ICallback callback;

        ScanCallback(ICallback callback, String scanType, String statisticsType, String fromStatisticsType, String tabType) {
            this.callback = callback;
            this.scanType = scanType;
            this.statisticsType = statisticsType;
            this.fromStatisticsType = fromStatisticsType;
            this.tabType = tabType;
        }

        @Override
        public void onSuccess(@Nullable Object response) {
            // Only success reaches the caller's callback, always with true. No failure path ever
            // reports false.
            if (callback != null) {
                callback.onResult(true);
            }
        }

        @Override
        public void onFail(int code, @Nullable String msg) {
            Log.w(TAG, "onFail: " + code + ", " + msg);
            // A 401 starts login and replays the request on success. A 403 opens the statistics
            // page for the source and tab. Any other code shows msg, or a fixed fallback text when
            // msg is empty.
            if(code == 401){
                ServiceProvider.getAccountService().gotoLogin(null, new LoginCallback(this));
            }else if (code == 403) {
                ActivityNavigator.openStatisticsPage(statisticsType,tabType, null);
            } else {
                ToastCompat.showShortToast(TextUtils.isEmpty(msg) ? "网络异常，请稍后重试" : msg);
            }
        }

        @Override
        public void onCompleted() {
        }

        static class LoginCallback implements ICallback<Boolean> {

            final ScanCallback scanCallback;

            LoginCallback(ScanCallback scanCallback) {
                this.scanCallback = scanCallback;
            }

            @Override
            public void onResult(@Nullable Boolean result) {
                // Only a TRUE login result retries. False or null shows a toast and ends the flow.
                if (result == Boolean.TRUE) {
                    scanAndOpen(scanCallback.scanType, scanCallback.statisticsType, scanCallback.fromStatisticsType,scanCallback.tabType, scanCallback.callback);
                } else {
                    ToastCompat.showShortToast("使用此功能需要登录哟~");
                }
            }
        }
    }

    private static void requestScan(String scanTypeStr, String statisticsTypeStr,String fromStatisticsType, String tabTypeStr, ICallback<Boolean> callback) {
        ConfigRequests.featureAuthFrom(scanTypeStr,statisticsTypeStr,fromStatisticsType, new ScanCallback(callback, scanTypeStr,statisticsTypeStr,fromStatisticsType, tabTypeStr));
    }

    private static void showTwoButtonDialog(Activity act, String statisticsTypeStr, String tabTypeStr, String scanTypeStr, String fromStatisticsType, ICallback<Boolean> callback) {
        TrialHelper.Companion.showTrialDialog(act,
                dialog -> {
                    onDialogConfirm(statisticsTypeStr, tabTypeStr, dialog);
                },
                dialog -> {
                    onDialogCancel(scanTypeStr, statisticsTypeStr, fromStatisticsType, tabTypeStr, callback, dialog);
                });
    }

    /**
     * Accepts the unreplaced placeholder host or one fixed literal host, each followed by /ar.
     */
    public static boolean isRouteLink(String url) {
        if (url == null) {
            return false;
        }
        if (url.startsWith("app://{scan_2345}/ar")) {
            return true;
        }
        if (url.startsWith("app://com.translate.cloud/ar")) {
            return true;
        }
        return false;
    }

    /**
     * A null application is ignored. ARouter must be initialized before navigate builds any
     * Postcard.
     */
    public static void init(Application application) {
        if (application == null) {
            return;
        }
        ARouter.init(application);
    }

    /**
     * Cancelling the trial falls back to the normal server check, which can still call the
     * callback.
     */
    private static void onDialogCancel(String scanTypeStr, String statisticsTypeStr, String fromStatisticsType, String tabTypeStr, ICallback<Boolean> callback, TwoButtonDialog dialog) {
        requestScan(scanTypeStr, statisticsTypeStr, fromStatisticsType, tabTypeStr, callback);
    }

    /**
     * Confirming only opens the statistics page, and the caller's callback is never invoked.
     */
    private static void onDialogConfirm(String statisticsTypeStr, String tabTypeStr, TwoButtonDialog dialog) {
        ActivityNavigator.openStatisticsPage(statisticsTypeStr, tabTypeStr, null);
    }


}
