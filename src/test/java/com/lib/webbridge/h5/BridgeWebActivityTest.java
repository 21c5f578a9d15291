/*
 * Runs BridgeWebActivity and BridgeDispatcher under Robolectric, with account and statistics
 * services registered through ServiceProvider that answer from fixed maps. Tests check the title
 * bar and loaded URL taken from the intent's WebConfig, the JSON replies the dispatcher hands to
 * its callback for jsx_getUserInfo and jsx_getAppInfo, and a jsx_wxPay call sent through the
 * WebView's JavaScript interface, whose callback and later pay result are read back from the last
 * JavaScript the WebView evaluated.
 */
package com.lib.webbridge.h5;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import org.robolectric.RuntimeEnvironment;

import com.lib.base.util.AppConfig;
import com.lib.service.data.WebConfig;
import com.lib.service.services.IAccountService;
import com.lib.service.services.IStatisticsService;
import com.lib.webbridge.R;
import com.telrovik.core.route.service.MainServiceImpl;
import com.telrovik.core.third.wx.WxApi;
import com.telrovik.os.AppRuntime;

import event.WxPayRespEvent;

import app.service.ServiceProvider;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class BridgeWebActivityTest {

    /**
     * Answers each call with the map entry for the method's name; with no entry, methods returning
     * objects get null, boolean methods get false and other primitive methods a boxed int 0.
     */
    @SuppressWarnings("unchecked")
    private static <T> T fake(Class<T> type, Map<String, Object> answers) {
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
            Object v = answers.get(method.getName());
            if (v != null || !method.getReturnType().isPrimitive()) return v;
            return method.getReturnType() == boolean.class ? (Object) false : (Object) 0;
        });
    }

    @Before
    public void setUp() {
        AppConfig.application = RuntimeEnvironment.getApplication();
        // the signed-in account the app's account service would hold
        ServiceProvider.INSTANCE.registerService("/service/account", fake(IAccountService.class,
                Map.of("isLogin", true, "getDeviceUid", "u-42", "getNickName", "Ann", "getTicket", "t-1")));
        // With an empty map every statistics call answers null, false or 0.
        ServiceProvider.INSTANCE.registerService("/service/statistics", fake(IStatisticsService.class, Map.of()));
    }

    @Test
    public void pageFromWebConfigShowsTitleAndLoadsUrl() {
        Intent intent = new Intent(AppConfig.application, BridgeWebActivity.class)
                .putExtra(BridgeWebActivity.PARAM_URL, "http://127.0.0.1/privacy.html")
                .putExtra(BridgeWebActivity.PARAM_WEB_CONFIG, WebConfig.create().showTitleBar(true).title("Privacy policy").appendCommonParams(false));
        BridgeWebActivity activity = Robolectric.buildActivity(BridgeWebActivity.class, intent).setup().get();

        View titleBar = activity.findViewById(R.id.title_bar);
        ArrayList<View> found = new ArrayList<>();
        // Collects every view under the title bar whose text matches; exactly one is expected.
        titleBar.findViewsWithText(found, "Privacy policy", View.FIND_VIEWS_WITH_TEXT);
        assertEquals(View.VISIBLE, titleBar.getVisibility());
        assertEquals(1, found.size());
        WebView webView = ((com.lib.webbridge.widget.BridgeWebLayout) activity.findViewById(R.id.web_layout)).getWebView();
        assertEquals("http://127.0.0.1/privacy.html", shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void userInfoCallIsAnsweredFromTheAccount() {
        ArrayList<String> answers = new ArrayList<>();
        // The reply arrives through answers::add before handler returns, since it is read without
        // idling the looper; it must carry code 200 and the account's uid and nickname.
        new BridgeDispatcher(new WebBridgeHandler(null, null)).handler("{\"method\":\"jsx_getUserInfo\"}", answers::add);
        assertEquals(1, answers.size());
        assertTrue(answers.get(0), answers.get(0).contains("\"code\":200") && answers.get(0).contains("u-42") && answers.get(0).contains("Ann"));
    }

    @Test
    public void appInfoCallAnswersTheVersionNameAndTheAppName() {
        ArrayList<String> answers = new ArrayList<>();
        new BridgeDispatcher(new WebBridgeHandler(null, null)).handler("{\"method\":\"jsx_getAppInfo\"}", answers::add);
        // The app name is read from resources, so the check holds whatever that string is.
        String name = AppConfig.application.getString(com.telrovik.R.string.app_name);
        assertTrue(answers.get(0), answers.get(0).contains("\"appVerName\":\"1.0.0\"") && answers.get(0).contains("\"appName\":\"" + name + "\""));
    }

    public static class PayResults {
        final List<Integer> codes = new ArrayList<>();

        @Subscribe
        public void onPayResp(WxPayRespEvent event) {
            codes.add(event.getRespCode());
        }
    }

    @Test
    public void wxPayFromThePageIsNotPaidWithoutWeChat() throws Exception {
        AppRuntime.setApplication(RuntimeEnvironment.getApplication());
        // The wx pay call is handled through the main service, so a real MainServiceImpl is
        // registered for this test.
        ServiceProvider.INSTANCE.registerService("/service/main", new MainServiceImpl());
        PayResults results = new PayResults();
        EventBus.getDefault().register(results);
        Intent intent = new Intent(AppConfig.application, BridgeWebActivity.class).putExtra(BridgeWebActivity.PARAM_URL, "http://127.0.0.1/vip.html");
        BridgeWebActivity activity = Robolectric.buildActivity(BridgeWebActivity.class, intent).setup().get();
        WebView webView = ((com.lib.webbridge.widget.BridgeWebLayout) activity.findViewById(R.id.web_layout)).getWebView();

        // the page's bridge script posts its call to the bridge's JavaScript interface
        Object bridge = shadowOf(webView).getJavascriptInterface("WebViewJavascriptBridgeNative");
        // The interface object's class is not known here, so send is looked up and called by
        // reflection.
        Method send = bridge.getClass().getMethod("send", String.class);
        send.setAccessible(true);
        // The outer JSON names the handler and the callback id; its data is a string holding a
        // second JSON object with the method and its params.
        send.invoke(bridge, "{\"handlerName\":\"jsCallJavaAllInOne\",\"callbackId\":\"JS_CB_1\","
                + "\"data\":\"{\\\"method\\\":\\\"jsx_wxPay\\\",\\\"params\\\":{\\\"prepayId\\\":\\\"p-1\\\"}}\"}");
        shadowOf(Looper.getMainLooper()).idle();

        // the call is only taken (code 200); no WeChat, so no pay result follows
        String js = shadowOf(webView).getLastEvaluatedJavascript();
        assertTrue(js, js.contains("JS_CB_1") && js.contains("code") && js.contains("200"));
        assertEquals(List.of(), results.codes);
        // a reply from WeChat (here: cancelled) is handed to the page
        WxApi.postPayResult(-2);
        js = shadowOf(webView).getLastEvaluatedJavascript();
        assertTrue(js, js.contains("jsx_onWxPayResponse") && js.contains("respCode") && js.contains("-2"));
        // EventBus.getDefault() is shared, so the subscriber is removed to keep it from receiving
        // events in later tests.
        EventBus.getDefault().unregister(results);
    }
}
