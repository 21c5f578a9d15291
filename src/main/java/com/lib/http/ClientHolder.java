/*
 * Holds a single process-wide OkHttpProxyClient, created at class load with the debug setting from
 * ProxyFactory.isDebug().
 */
package com.lib.http;

import com.lib.http.wrap.OkHttpProxyClient;

public class ClientHolder {

    private static OkHttpProxyClient proxyClient = new OkHttpProxyClient(ProxyFactory.isDebug());

    public static ProxyClient getProxyClient() {
        return proxyClient;
    }
}
