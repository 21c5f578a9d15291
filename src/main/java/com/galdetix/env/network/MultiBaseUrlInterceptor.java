/*
 * Rewrites the host of each outgoing OkHttp request according to the environment currently chosen
 * for one project. On every call it reads the project's environment from JalvaVex and passes the
 * request through untouched when the project name is empty, the environment is online, or no host
 * transformer was given. Otherwise the transformer supplies a new host and the rebuilt request
 * continues down the chain.
 */
package com.galdetix.env.network;

import app.env.util.EnvLog;

import android.text.TextUtils;

import com.galdetix.env.JalvaVex;

import java.io.IOException;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 按项目环境替换每个请求的域名
 *
 */
public class MultiBaseUrlInterceptor<T extends IHostTransform> implements Interceptor {

    public static final String TAG = "MultiBaseUrlInterceptor";
    public String mProjectName;
    public T urlSwitcher;

    public MultiBaseUrlInterceptor(T urlSwitcher, String projectName) {
        this.urlSwitcher = urlSwitcher;
        this.mProjectName = projectName;
    }


    @Override
    public Response intercept(Chain chain) throws IOException {

        // Read per request, so switching a project's environment affects the next call without
        // rebuilding the client.
        String env = JalvaVex.getProjectEnv(mProjectName);
        if (TextUtils.isEmpty(mProjectName)
                || JalvaVex.isOnline(env)
                || null==(this.urlSwitcher)) {
            return chain.proceed(chain.request());
        }

        Request request = chain.request();
        if (request == null) {
            return null;
        }
        HttpUrl oldHttpUrl = request.url();
        Request.Builder builder = request.newBuilder();
        EnvLog.debug(TAG, "oldUrl:" + (oldHttpUrl != null ? oldHttpUrl.toString() : "oldHttpUrl is null"));
        if (oldHttpUrl == null) {
            return null;
        }
        // newBuilder keeps the path, query and fragment; only the host is replaced, while scheme
        // and port are set back to the old URL's values.
        HttpUrl newBaseUrl = oldHttpUrl
                .newBuilder()
                .scheme(oldHttpUrl.scheme())
                .host(urlSwitcher.convertHost(oldHttpUrl.host(), env))
                .port(oldHttpUrl.port())
                .build();
        EnvLog.debug(TAG, "newHttpUrl:" + newBaseUrl.toString());

        return chain.proceed(builder
                .url(newBaseUrl)
                .build());
    }
}
