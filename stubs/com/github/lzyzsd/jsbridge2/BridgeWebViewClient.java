package com.github.lzyzsd.jsbridge2;

import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Stands in for JsBridge's BridgeWebViewClient (com.github.lzyzsd:jsbridge, JitPack, not served):
 * when a page has loaded it is given the page side of the bridge, window.WebViewJavascriptBridge
 * with registerHandler(name, fn(data, answer)) and callHandler(name, data, fn(answer)), which posts
 * its messages to BridgeWebView's WebViewJavascriptBridgeNative.send(json) and takes BridgeWebView's
 * through _handleMessageFromNative(json); the document then gets a WebViewJavascriptBridgeReady event.
 */
public class BridgeWebViewClient extends WebViewClient {
    static final String PAGE_SCRIPT = "(function(){if(window.WebViewJavascriptBridge)return;"
            + "var handlers={},callbacks={},uid=0;"
            + "function send(m,cb){if(cb){m.callbackId='JS_CB_'+(++uid)+'_'+Date.now();callbacks[m.callbackId]=cb;}"
            + "WebViewJavascriptBridgeNative.send(JSON.stringify(m));}"
            + "window.WebViewJavascriptBridge={"
            + "registerHandler:function(name,fn){handlers[name]=fn;},"
            + "callHandler:function(name,data,cb){send({handlerName:name,data:data},cb);},"
            + "_handleMessageFromNative:function(json){var m=JSON.parse(json);"
            + "if(m.responseId){var cb=callbacks[m.responseId];delete callbacks[m.responseId];if(cb)cb(m.responseData);return;}"
            + "var fn=handlers[m.handlerName];"
            + "if(fn)fn(m.data,function(d){if(m.callbackId)send({responseId:m.callbackId,responseData:d});});}};"
            + "var e=document.createEvent('Events');e.initEvent('WebViewJavascriptBridgeReady');document.dispatchEvent(e);})();";

    @Override
    public void onPageFinished(WebView view, String url) {
        view.evaluateJavascript(PAGE_SCRIPT, null);
    }
}
