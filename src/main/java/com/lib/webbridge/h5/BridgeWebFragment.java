/*
 * Hosts an H5 page inside a fragment: a bridge web view with one JS entry handler, an optional
 * title bar and a pull-to-refresh layout. onCreate reads the URL and WebConfig from arguments, so
 * webConfig is already set when view setup and header building read it. onViewCreated registers
 * for event-bus events and loads the URL with headers built from common params plus the config.
 * Hide/show, the user-visible hint, resume and pause all end in setPageVisible or
 * dispatchVisibility, which push visibility and throttled exposure calls to the page through
 * callJsMethod. onDestroy unregisters and releases the web view and any pending handler tasks.
 */
package com.lib.webbridge.h5;

import app.service.EventBusKt;
import app.service.ServiceProvider;
import event.AccountCancelEvent;
import event.LoginEvent;
import event.WxPayRespEvent;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.github.lzyzsd.jsbridge2.CallBackFunction;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.lib.base.log.AppLogger;
import com.lib.base.ui.fragment.BaseFragment;
import com.lib.base.ui.listener.OnPageLoadListener;
import com.lib.base.ui.widget.TitleBarWithClose;
import com.lib.base.util.AppConfig;
import com.lib.base.util.ParamDecoder;
import com.lib.base.util.ScreenUtils;
import com.lib.base.util.StatusBarUtils2;
import com.lib.base.util.JsonUtils2;
import com.lib.base.util.NetworkUtil;
import com.lib.bridge.common.BridgeDataFactory;
import com.lib.http.GlobalParams;
import com.lib.service.data.WebConfig;
import com.lib.webbridge.R;
import com.lib.webbridge.widget.BridgeWebLayout;
import com.lib.webbridge.widget.TwoBallRefreshHeader;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import java.util.Map;
import java.util.Set;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 基于 BridgeWebView 的 H5 宿主页 Fragment。
 */
public class BridgeWebFragment extends BaseFragment {

    /** 页面曝光的最小间隔（毫秒） */
    private static final long REFRESH_INTERVAL_MS = 500;
    private static final String TAG = "BridgeWebFragment";
    /**
     * These Bundle keys are shared by newInstance and initArguments, so a change on one side must
     * be matched on the other.
     */
    private static final String KEY_URL = "url";
    private static final String KEY_WEB_CONFIG = "param_web_config";

    /** 上一次刷新时间戳 */
    private long lastTimeMillis = 0;
    /** H5 可见性状态：0 后台，1 聚焦 */
    private int visibility;

    /**
     * All view fields stay null until initView finds them, which is why most methods below
     * null-check them before use.
     */
    private SmartRefreshLayout refreshLayout;
    private TwoBallRefreshHeader refreshHeader;
    private TitleBarWithClose titleBar;
    private BridgeWebLayout webLayout;
    private MyBridgeWebView webView;

    /** 目标页面地址 */
    private String url;
    /** Activity -> Fragment 传入的 WebConfig */
    private WebConfig webConfig;
    /** JS Bridge 命令派发器 */
    private WebBridgeHandler bridgeHandler;
    /**
     * Created in initWebView and queried by handleBackPressed to learn whether the page has asked
     * to handle back itself.
     */
    private BridgeWebController controller;
    /** 延迟任务辅助 Handler */
    private Handler handler;

    /**
     * 创建 Fragment 并透传页面配置参数。
     */
    public static BridgeWebFragment newInstance(String url, WebConfig webConfig) {
        Bundle args = new Bundle();
        args.putString(KEY_URL, url);
        // A null config is simply not stored, so initArguments reads null and every later
        // webConfig check falls back to its default branch.
        if (webConfig != null) {
            args.putParcelable(KEY_WEB_CONFIG, webConfig);
        }

        BridgeWebFragment fragment = new BridgeWebFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * 初始化 BridgeWebView 相关配置与回调。
     */
    private void initWebView() {
        // Without a web view nothing is registered, so no bridge calls or load callbacks will
        // arrive.
        if (webView == null) return;

        controller = new BridgeWebController(this);
        bridgeHandler = new WebBridgeHandler(controller, getActivity());
        // 固定入口名，具体业务由 BridgeDispatcher 分发
        BridgeDispatcher allInOneHandler = new BridgeDispatcher(bridgeHandler);

        // Every JS-to-native call arrives under this one handler name; the dispatcher routes it on
        // to bridgeHandler.
        webView.registerHandler("jsCallJavaAllInOne", allInOneHandler);
        // With no config, or with the forbid flag set, the listener returns true and consumes the
        // long press, so the WebView's own long-press behaviour never runs; otherwise long clicks
        // are turned off.
        if (webConfig == null || webConfig.getForbidSysLongClick()) {
            webView.setLongClickable(true);
            webView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    return true;
                }
            });
        } else {
            webView.setLongClickable(false);
        }
        webLayout.setOnPageLoadListener(new OnPageLoadListener() {

            @Override
            public void onPageStarted(String url) {
                onPageStart();
            }

            @Override
            public void onPageFinished(String url) {
                onPageFinish();
            }

            @Override
            public void onPageDeepLinkJump(String uriString) {
            }

            @Override
            public void onDeepLinkAppUninstall(String uriString) {
            }

            @Override
            public void onReceivedTitle(WebView webView, String title) {
                // Page titles replace the title bar only when the config asks for auto titles.
                if (webConfig == null || !webConfig.getAutoTitle()) return;

                if (titleBar != null && !TextUtils.isEmpty(title)) {
                    String currentUrl = webView.getOriginalUrl();
                    // A title equal to the page URL after normalization is skipped, so a page
                    // whose title falls back to its address does not show that address; an empty
                    // original URL lets any non-empty title through.
                    if (TextUtils.isEmpty(currentUrl) || !(ParamDecoder.normalizeUrl(currentUrl).equals(ParamDecoder.normalizeUrl(title)))) {
                        titleBar.setTitle(title);
                    }
                }
            }

            @Override
            public void onReceivedError() {
                onPageError();
            }

            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
            }

            @Override
            public boolean isDeeplinkWhite(Intent intent) {
                // Answers true for every intent, whatever it targets.
                return true;
            }

            @Override
            public void showCloseView() {
                if (titleBar != null) {
                    titleBar.showCloseButton();
                }
            }

            @Override
            public Map<String, String> getHeaderMap(String url) {
                // Headers are rebuilt on each request, so current account and status-bar values
                // are used rather than the ones from creation time.
                return buildHeaderMap();
            }
        });
    }

    /**
     * 组装页面请求头。
     */
    private Map<String, String> buildHeaderMap() {
        // Common params come first and config headers are put over them, so a config header wins
        // on a shared key: common uid=7 plus header {"uid":"9"} sends uid=9.
        Map<String, String> headerMap = webConfig == null ? null : JsonUtils2.fromJsonMap(webConfig.getHeader());
        Map<String, String> commonParams = getCommonParams();
        if (headerMap != null && headerMap.size() > 0) {
            commonParams.putAll(headerMap);
        }
        return commonParams;
    }

    /**
     * 登录状态变化时通知 H5。
     */
    private void notifyLoginChanged(String reqId) {
        // The event is dropped, not queued, when the fragment is not shown to the user.
        if (isVisible() && getUserVisibleHint()) {
            JsonObject jsonObject = BridgeDataFactory.createUserInfo().toJsonObject();
            // The login flag is read at send time from the account service, not from the event.
            jsonObject.addProperty("isLogin", ServiceProvider.getAccountService().isLogin());
            if (!TextUtils.isEmpty(reqId)) {
                jsonObject.addProperty("reqId", reqId);
            }
            callJsMethod("jsx_onLoginChanged", jsonObject);
        }
    }

    /**
     * 处理返回事件拦截。
     */
    private boolean handleBackPressed(int from) {
        // Returning false here lets closeWindow go on to finish the activity.
        if (!isVisible() || webView == null) return false;
        // When the page has asked to intercept, native only sends jsx_backHandle with the source
        // type and reports the back as handled; the page decides what happens next.
        if (controller != null && controller.isNeedIntercept()) {
            JsonObject jsonObject = new JsonObject();
            jsonObject.addProperty("type", from);
            callJsMethod("jsx_backHandle", jsonObject);
            return true;
        } else {
            // Otherwise the web layout's own back handling decides whether the press was consumed.
            return webLayout.handleBack();
        }
    }

    /** 初始化页面基础 UI */
    @Override
    public void initView() {
        View view = rootView();

        // With no root view no fields are assigned, and later calls rely on their null checks.
        if (view == null) {
            return;
        }
        
        titleBar = view.findViewById(R.id.title_bar);
        refreshLayout = view.findViewById(R.id.smart_refresh_layout);
        webLayout = view.findViewById(R.id.web_layout);
        // The web view comes from the layout, so it must be fetched before initWebView, which
        // returns early when it is null.
        webView = webLayout.getWebView();
        
        webLayout.setActivity(getActivity());

        initWebView();

        initRefreshLayout();

        if (webConfig != null && webConfig.getShowTitleBar()) {
            titleBar.setVisibility(View.VISIBLE);
            titleBar.setTitle(webConfig.getTitle());
            // Title clicks close the page with source type 2, which the page can still intercept.
            titleBar.setOnTitleClickListener((this::onTitleClicked));
        } else {
            titleBar.setVisibility(View.GONE);
        }
        // Padding the title bar pushes its content below the status bar when the page draws under
        // it.
        if ( WebConfig.isImmersiveStatusBar(webConfig)) {
            StatusBarUtils2.applyStatusBarPadding(titleBar);
        }
        if (WebConfig.isBgTransparent(webConfig)) {
            webView.setBackgroundColor(Color.TRANSPARENT);
        }
    }

    /**
     * 初始化下拉刷新相关行为。
     */
    private void initRefreshLayout() {
        // Refresh starts fully disabled; it is switched on later only through setRefreshEnabled.
        refreshLayout.setEnableRefresh(false);
        refreshLayout.setEnableHeaderTranslationContent(false);
        refreshLayout.setEnabled(false);
        refreshLayout.setEnableLoadMore(false);//是否启用上拉加载功能
        refreshLayout.setEnableFooterTranslationContent(false);//是否下拉Footer的时候挤压内容
        if (getActivity() != null) {
            refreshHeader = new TwoBallRefreshHeader(getActivity());
            refreshLayout.setRefreshHeader(refreshHeader);
        }
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                // Zeroing the stamp means the next notifyPageExposed call passes the 500 ms check.
                lastTimeMillis = 0;
                BridgeWebFragment.this.refreshData();
            }
        });
    }

    /**
     * 统一读取页面构造参数。
     */
    private void initArguments() {
        Bundle arguments = getArguments();
        if (arguments != null) {
            // The URL defaults to "" when the key is missing but stays null when there are no
            // arguments at all.
            url = arguments.getString(KEY_URL, "");
            webConfig = arguments.getParcelable(KEY_WEB_CONFIG);

            AppLogger.debug(TAG, "initData: " + url + ", " + webConfig);
        }
        // Common params are appended to the query once, at creation; this must follow reading
        // webConfig because getCommonParams also reads it.
        if (webConfig != null && webConfig.getAppendCommonParams()) {
            url = ParamDecoder.appendParams(url, getCommonParams());
        }
        // The main-looper handler runs the delayed visibility recheck; releaseWebView clears and
        // nulls it.
        handler = new Handler(Looper.getMainLooper());
    }

    /**
     * 点击标题栏时按来源类型 2 关闭页面（可被 H5 拦截）。
     */
    private void onTitleClicked(View view) {
        closeWindow(2);
    }

    /** 获取 H5 通用参数 */
    public Map<String, String> getCommonParams() {
        // Starts from the global common params with timestamp removed, then layers on
        // page-specific values.
        Map<String, String> params = GlobalParams.buildCommonParams();
        params.remove("timestamp");
        // 状态栏高度
        params.put("statusBarHeight", String.valueOf(ScreenUtils.px2dp(AppConfig.getApplication(), StatusBarUtils2.getStatusBarHeight())));
        // ticket
        String ticket = ServiceProvider.getAccountService().getTicket();
        // Identifiers are added only when non-empty, so the page sees the key missing rather than
        // blank.
        if (!TextUtils.isEmpty(ticket)) {
            params.put("ticket", ticket);
        }
        // uid
        String uid = ServiceProvider.getStatisticsService().get50Uid();
        if (!TextUtils.isEmpty(uid)) {
            params.put("uid", uid);
        }
        // 公共拓展参数
        if (webConfig != null && !TextUtils.isEmpty(webConfig.getExtras())) {
            JsonObject jsonObject = JsonUtils2.fromJson(webConfig.getExtras(), JsonObject.class);
            if (jsonObject != null) {
                Set<String> keys = jsonObject.keySet();
                for (String key : keys) {
                    JsonElement jsonElement = jsonObject.get(key);
                    if (jsonElement == null || jsonElement.isJsonNull()) {
                        continue;
                    }
                    params.put(key, jsonElement.getAsString());
                }
            }
        }
        return params;
    }

    public int getVisibility() {
        // Last value passed to dispatchVisibility, 0 or 1.
        return visibility;
    }

    public boolean isWebVisible() {
        if (webView != null) {
            Rect rect = new Rect();
            // True only while some part of the web view is actually on screen; false when there is
            // no web view.
            return webView.getGlobalVisibleRect(rect);
        } else {
            return false;
        }
    }

    /** 加载页面地址，并在必要时刷新曝光 */
    protected void loadUrl() {
        if (webView == null) return;
        String currentUrl = webView.getUrl();
        AppLogger.debug(TAG, "loadUrl, url = " + currentUrl + ", mUrl = " + url);
        // When the view already shows this URL there is no reload, only a throttled exposure
        // notice to the page.
        if (TextUtils.equals(url, currentUrl)) {
            notifyPageExposed();
            return;
        }
        Map<String, String> map = buildHeaderMap();

        AppLogger.debug(TAG, "loadUrl: " + url + ", headers = " + (map == null ? null : map.keySet()));

        // A null header map picks the plain loadUrl overload.
        if (map == null) {
            webView.loadUrl(url);
        } else {
            webView.loadUrl(url, map);
        }
        // Stamping the load time suppresses an exposure right after loading: load at 1000 ms,
        // resume at 1200 ms gives 200, not above 500, so jsx_initPage is not sent twice.
        lastTimeMillis = System.currentTimeMillis();
    }

    /** 释放 WebView 资源 */
    protected void releaseWebView() {
        try {
            // Pending delayed tasks are removed and the handler nulled, so handleVisibility stops
            // posting after release.
            if (webLayout != null) {
                webLayout.destroyWebView();
            }
            if (handler != null) {
                handler.removeCallbacksAndMessages(null);
                handler = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_bridge_web;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initArguments();
    }

    /** 视图创建完成后初始化控件与页面数据 */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The initial state is stored directly, with no JS call, since the page has not loaded
        // yet.
        if (getUserVisibleHint()) {
            visibility = 1;
        }
        // Paired with the unregister in onDestroy.
        EventBusKt.register2(this);
        loadUrl();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Hidden is inverted into a visible flag for the shared visibility path.
        handleVisibility(!hidden);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        handleVisibility(isVisibleToUser);
    }

    /** 可见性变化时向 H5 派发可见性 */
    protected void dispatchVisibility(int visibility) {
        // The field is stored before sending, so getVisibility is correct even when callJsMethod
        // drops the call for lack of a web view.
        this.visibility = visibility;

        JsonObject data = new JsonObject();
        data.addProperty("visibility", visibility);
        callJsMethod("jsx_onVisibilityChanged", data);
    }

    public void handleActivityResult(int requestCode, Intent data) {
        if (webLayout != null) {
            webLayout.onActivityResult(requestCode, data);
        }
    }

    @Override
    public void onDestroy() {
        // Unregistering before release stops events from reaching callJsMethod once the web view
        // is gone.
        EventBusKt.unregister2(this);
        releaseWebView();
        super.onDestroy();
    }

    public void closeWindow(int from) {
        // The page and the web layout get the first chance; the activity is finished only when
        // neither consumed the close.
        if (handleBackPressed(from)) {
            return;
        }
        Activity activity = getActivity();
        if (activity != null) {
            activity.finish();
        }
    }

    /** 刷新逻辑：网络可用时重新初始化并触发刷新 */
    protected void refreshData() {
        // The page is only told to reload when the network is up, but stopRefresh runs either way
        // so the spinner never stays on.
        if ( NetworkUtil.isNetworkAvailable(AppConfig.getApplication())) {
            callJsMethod("jsx_initPage", null);
            callJsMethod("jsx_onPullRefresh", null);
        }
        stopRefresh();
    }

    /** 停止刷新态 */
    private void stopRefresh() {
        if (refreshLayout != null && refreshLayout.isRefreshing()) {
            refreshLayout.finishRefresh();
        }
    }

    /**
     * 可见性变更统一处理入口。
     * WebView 当前可见时直接处理，否则延迟 100ms 后重新判断，仍不可见则转入后台状态。
     */
    protected void handleVisibility(boolean visible) {
        // Example: shown while still off screen, the check runs again 100 ms later and sends 0
        // instead of 1 if the view is still not visible; with a null handler (after release)
        // nothing is sent.
        if (isWebVisible()) {
            setPageVisible(visible);
        } else if (handler != null) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (isWebVisible()) {
                        setPageVisible(visible);
                    } else {
                        setPageVisible(false);
                    }
                }
            }, 100);
        }
    }

    /** 调用 H5 WebBridge 方法 */
    public void callJsMethod(String method, @Nullable JsonObject data) {
        // With no web view the call is silently dropped.
        if (webView == null) return;

        JsonObject jsonObject = new JsonObject();
        // The envelope is {"method": name, "data": ...}; data is left out when null, and the
        // method name is also used as the handler name.
        jsonObject.addProperty("method", method);
        if (data != null) {
            jsonObject.add("data", data);
        }
        String jsonData = JsonUtils2.toJson(jsonObject);
        AppLogger.info(TAG, getClass().getSimpleName() + " callJsMethod, method: " + method + ", data: " + jsonData);
        // The page's reply is only logged.
        webView.callHandler(method, jsonData, new CallBackFunction() {
            @Override
            public void onCallBack(String data) {
                AppLogger.info(TAG, getClass().getSimpleName() + " callHandler: " + data);
            }
        });
    }

    //页面开始、结束、曝光
    protected void onPageError() {
    }

    /**
     * Empty hooks called from the load listener, for subclasses to override.
     */
    protected void onPageStart() {
    }

    protected void onPageFinish() {

    }

    protected void notifyPageExposed() {
        // Exposure fires only after more than 500 ms since the last stamp: last 1000, now 1400
        // gives 400 and is skipped; now 1600 gives 600 and fires.
        if (Math.abs(System.currentTimeMillis() - lastTimeMillis) > REFRESH_INTERVAL_MS) {
            //页面曝光，再触发一次刷新
            callJsMethod("jsx_initPage", null);
            callJsMethod("jsx_onPageExposed", null);
            lastTimeMillis = System.currentTimeMillis();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resume only reports visible when the fragment is actually shown.
        if (isVisible()) {
            setPageVisible(true);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pause always pauses the web view and reports 0, whether or not the page was visible.
        if (webLayout != null) {
            webLayout.pauseWebView();
        }
        dispatchVisibility(0);
    }

    public void setRefreshEnabled(boolean enabled) {
        // The three switches move together so the header and refresh gesture are enabled or
        // disabled as one.
        if (refreshLayout != null) {
            refreshLayout.setEnableRefresh(enabled);
            refreshLayout.setEnabled(enabled);
            refreshLayout.setEnableHeaderTranslationContent(enabled);
        }
    }

    public void setRefreshBackgroundColor(int color) {
        if (refreshLayout != null) {
            refreshLayout.setBackgroundColor(color);
        }
    }

    public void setPageVisible(boolean visible) {
        // Visible sends 1, then exposure, then resumes the web view; hidden only sends 0 and
        // leaves pausing to onPause.
        if (visible) {
            dispatchVisibility(1);
            notifyPageExposed();
            if (webLayout != null) {
                webLayout.resumeWebView();
            }
        } else {
            dispatchVisibility(0);
        }
    }

    public void setRefreshHeaderColor(int color) {
        // The header is null when no activity existed at init, so the color is then ignored.
        if (refreshHeader != null) {
            refreshHeader.setColor(color);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveWxPayRespEvent(WxPayRespEvent event) {
        // Forwarded only while shown to the user; with a null event the page gets an empty data
        // object.
        if (isVisible() && getUserVisibleHint()) {
            JsonObject jsonObject = new JsonObject();
            if (event != null) {
                jsonObject.addProperty("respCode", event.getRespCode());
            }
            callJsMethod("jsx_onWxPayResponse", jsonObject);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveLoginEvent(LoginEvent event) {
        // A null event sends no reqId.
        notifyLoginChanged(event == null ? null : event.getReqId());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveAccountCancelEvent(AccountCancelEvent event) {
        notifyLoginChanged(null);
    }
}
