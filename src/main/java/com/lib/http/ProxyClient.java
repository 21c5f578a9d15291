package com.lib.http;

import androidx.annotation.NonNull;

import com.lib.http.wrap.InnerResponseCallback;

import java.io.IOException;

/**
 * 网络请求执行方式：同步、异步
 */

public interface ProxyClient {

    /**
     * 异步执行网络请求
     *
     * @param request  请求信息封装对象
     * @param callback 请求结果回调
     */
    void execute(@NonNull ProxyRequest request, @NonNull InnerResponseCallback callback);

    /**
     * 同步执行网络请求
     *
     * @param request 请求信息封装对象
     * @return 请求结果
     */
    ResponseBody execute(@NonNull ProxyRequest request) throws IOException;
}
