package com.github.lzyzsd.jsbridge2;

/**
 * Stands in for JsBridge's handler type (com.github.lzyzsd:jsbridge, JitPack, not served; the app
 * has it repackaged): a native handler the page calls by name, answering through the function.
 */
public interface BridgeHandler {
    void handler(String data, CallBackFunction function);
}
