package com.lib.webbridge.h5;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import org.robolectric.RuntimeEnvironment;

import com.lib.base.util.AppConfig;
import com.lib.service.data.WebConfig;
import com.lib.service.services.IAccountService;
import com.lib.service.services.IStatisticsService;
import com.lib.webbridge.R;

import app.service.ServiceProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class BridgeWebActivityTest {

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
        titleBar.findViewsWithText(found, "Privacy policy", View.FIND_VIEWS_WITH_TEXT);
        assertEquals(View.VISIBLE, titleBar.getVisibility());
        assertEquals(1, found.size());
        WebView webView = ((com.lib.webbridge.widget.BridgeWebLayout) activity.findViewById(R.id.web_layout)).getWebView();
        assertEquals("http://127.0.0.1/privacy.html", shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void userInfoCallIsAnsweredFromTheAccount() {
        ArrayList<String> answers = new ArrayList<>();
        new BridgeDispatcher(new WebBridgeHandler(null, null)).handler("{\"method\":\"jsx_getUserInfo\"}", answers::add);
        assertEquals(1, answers.size());
        assertTrue(answers.get(0), answers.get(0).contains("\"code\":200") && answers.get(0).contains("u-42") && answers.get(0).contains("Ann"));
    }
}
