package com.github.lzyzsd.jsbridge2;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Stands in for JsBridge's BridgeWebView (com.github.lzyzsd:jsbridge, JitPack, not served; the app
 * has it repackaged): a WebView whose page and native handlers call each other by name with JSON
 * messages {handlerName, data, callbackId} answered by {responseId, responseData}. The page posts
 * its messages (one or an array) to window.WebViewJavascriptBridgeNative.send(json); native
 * messages go to the page's WebViewJavascriptBridge._handleMessageFromNative(json), which
 * BridgeWebViewClient gives each page when it has loaded.
 */
public class BridgeWebView extends WebView {
    private final Map<String, BridgeHandler> handlers = new HashMap<>();
    private final Map<String, CallBackFunction> callbacks = new HashMap<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private long uniqueId = 0;

    public BridgeWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public BridgeWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public BridgeWebView(Context context) {
        super(context);
        init();
    }

    private void init() {
        getSettings().setJavaScriptEnabled(true);
        addJavascriptInterface(new Object() {
            @JavascriptInterface
            public void send(String json) {
                mainHandler.post(() -> handleMessage(json));
            }
        }, "WebViewJavascriptBridgeNative");
    }

    public void registerHandler(String handlerName, BridgeHandler handler) {
        if (handler != null) handlers.put(handlerName, handler);
    }

    public void callHandler(String handlerName, String data, CallBackFunction callBack) {
        try {
            JSONObject m = new JSONObject();
            m.put("handlerName", handlerName);
            if (data != null) m.put("data", data);
            if (callBack != null) {
                String id = "JAVA_CB_" + (++uniqueId) + "_" + System.currentTimeMillis();
                callbacks.put(id, callBack);
                m.put("callbackId", id);
            }
            // The message goes out at once, even before BridgeWebViewClient has installed the page
            // script, so an early call is lost; JsBridge instead keeps such startup messages and
            // sends them once the page has finished loading.
            dispatch(m);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** Handles a message (or an array of them) posted by the page. */
    public void handleMessage(String json) {
        try {
            JSONArray list = json.trim().startsWith("[") ? new JSONArray(json) : new JSONArray().put(new JSONObject(json));
            for (int i = 0; i < list.length(); i++) {
                JSONObject m = list.getJSONObject(i);
                String responseId = m.optString("responseId", null);
                if (responseId != null) {
                    CallBackFunction f = callbacks.remove(responseId);
                    if (f != null) f.onCallBack(m.optString("responseData", null));
                    continue;
                }
                String callbackId = m.optString("callbackId", null);
                CallBackFunction answer = data -> {
                    if (callbackId == null) return;
                    try {
                        JSONObject r = new JSONObject();
                        r.put("responseId", callbackId);
                        r.put("responseData", data);
                        dispatch(r);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                };
                // A message with no handler name reaches no default handler here, unlike JsBridge,
                // which passes it to the one set by setDefaultHandler.
                BridgeHandler h = handlers.get(m.optString("handlerName"));
                if (h != null) h.handler(m.optString("data", null), answer);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void dispatch(JSONObject m) {
        String js = "javascript:WebViewJavascriptBridge._handleMessageFromNative(" + JSONObject.quote(m.toString()) + ");";
        if (Looper.myLooper() == Looper.getMainLooper()) {
            evaluateJavascript(js, null);
        } else {
            mainHandler.post(() -> evaluateJavascript(js, null));
        }
    }
}
