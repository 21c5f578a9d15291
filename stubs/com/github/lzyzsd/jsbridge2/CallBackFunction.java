package com.github.lzyzsd.jsbridge2;

/**
 * Stands in for JsBridge's answer callback (com.github.lzyzsd:jsbridge, JitPack, not served):
 * takes the answer handed back to the page.
 */
public interface CallBackFunction {
    void onCallBack(String data);
}
