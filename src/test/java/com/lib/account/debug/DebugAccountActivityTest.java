/*
 * Checks that the debug account page lists the uid, nickname and 50uid taken from the account and
 * statistics services, which the test replaces with proxy fakes registered in ServiceProvider
 * before the activity is built.
 */
package com.lib.account.debug;

import static org.junit.Assert.assertEquals;

import android.view.View;

import com.lib.base.util.AppConfig;
import com.lib.service.services.IAccountService;
import com.lib.service.services.IStatisticsService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Map;

import app.service.ServiceProvider;

@RunWith(RobolectricTestRunner.class)
public class DebugAccountActivityTest {

    @SuppressWarnings("unchecked")
    private static <T> T fake(Class<T> type, Map<String, Object> answers) {
        // Answers each call by method name alone, so overloads share one answer; unanswered
        // methods give null, or false for a boolean result and the Integer 0 for any other
        // primitive.
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
            Object v = answers.get(method.getName());
            if (v != null || !method.getReturnType().isPrimitive()) return v;
            return method.getReturnType() == boolean.class ? (Object) false : (Object) 0;
        });
    }

    // tall enough for every row
    @Test
    @Config(qualifiers = "h1200dp")
    public void pageListsTheAccountFields() {
        // AppConfig.application and both services must be set before the activity is built.
        AppConfig.application = RuntimeEnvironment.getApplication();
        ServiceProvider.INSTANCE.registerService("/service/account", fake(IAccountService.class,
                Map.of("getDeviceUid", "u-42", "getNickName", "Ann")));
        ServiceProvider.INSTANCE.registerService("/service/statistics", fake(IStatisticsService.class, Map.of("get50Uid", "s-50")));

        DebugAccountActivity page = Robolectric.buildActivity(DebugAccountActivity.class).setup().get();

        View list = page.findViewById(com.lib.account.R.id.rv_info);
        // Each row text must be found exactly once in the list, so a missing or repeated row
        // fails.
        for (String row : new String[]{"uid: u-42", "nickname: Ann", "50uid: s-50"}) {
            ArrayList<View> found = new ArrayList<>();
            list.findViewsWithText(found, row, View.FIND_VIEWS_WITH_TEXT);
            assertEquals(row, 1, found.size());
        }
    }
}
