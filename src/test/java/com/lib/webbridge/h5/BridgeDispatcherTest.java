/*
 * Checks how BridgeDispatcher routes JSON messages from a page. The handler is a dynamic proxy
 * that records each method name with its first argument and answers through the given callback
 * with a 200 code. A lower-case jsx_ name reaches the handler as the matching camel-case method.
 * An unknown name, the same name in upper case, a message without a method, and an empty string
 * each get a 404 answer and call nothing.
 */
package com.lib.webbridge.h5;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BridgeDispatcherTest {

    @Test
    public void methodsGoToTheirHandlerAndUnknownOrBadMessagesAnswer404() {
        List<String> called = new ArrayList<>();
        // the page's handler answers each jsx_* call through the given function
        IBridgeHandler handler = (IBridgeHandler) Proxy.newProxyInstance(IBridgeHandler.class.getClassLoader(),
                new Class<?>[]{IBridgeHandler.class}, (proxy, method, args) -> {
                    called.add(method.getName() + " " + args[0]);
                    ((com.github.lzyzsd.jsbridge2.CallBackFunction) args[1]).onCallBack(BridgeDispatcher.buildCodeResponse(200));
                    return null;
                });
        BridgeDispatcher dispatcher = new BridgeDispatcher(handler);
        List<String> answers = new ArrayList<>();

        dispatcher.handler("{\"method\":\"jsx_getUserInfo\",\"params\":{\"checkUid\":false}}", answers::add);
        dispatcher.handler("{\"method\":\"jsx_noSuchThing\"}", answers::add);
        dispatcher.handler("{\"method\":\"JSX_GETUSERINFO\"}", answers::add);
        dispatcher.handler("{\"params\":1}", answers::add);
        dispatcher.handler("", answers::add);

        // Only the first message reached the handler. jsx_getUserInfo became jsxGetUserInfo, and
        // its first argument prints as the params JSON.
        assertEquals(List.of("jsxGetUserInfo {\"checkUid\":false}"), called);
        assertEquals(List.of("{\"code\":200}", "{\"code\":404}", "{\"code\":404}", "{\"code\":404}", "{\"code\":404}"), answers);
    }
}
