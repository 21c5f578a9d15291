/*
 * Runs one request described by a ProxyRequest. Parameters are rebuilt from the request, extended
 * by subclasses, optionally folded into a single "data" field, and then sent through the shared
 * ProxyClient. execute() does this synchronously and returns the converted body. enqueue() sends
 * it asynchronously, converts the body on an io thread and reports the outcome on the Android main
 * thread. Both paths reset state, check connectivity and prepare parameters in that order, so
 * initialize() must supply the request first.
 */
package com.lib.http;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.collection.ArrayMap;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.lib.base.log.AppLogger;
import com.lib.base.util.AesUtils;
import com.lib.base.util.AppConfig;
import com.lib.http.exception.ConvertException;
import com.lib.http.wrap.InnerResponseCallback;

import java.io.IOException;
import java.util.Map;

import com.lib.http.DebugConfig;
import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.exceptions.Exceptions;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class ProxyCall<T> implements Call<T>{
    private static final String TAG = "ProxyCall";

    /**
     * Working body map for the current call. After prepareParams it holds exactly what is written
     * back into the request.
     */
    protected Map<String, String> bodyParams = new ArrayMap<>();
    /**
     * Record of the current call's parameters, returned by getParams. In the JSON branch it keeps
     * the plain values alongside the encoded data field.
     */
    protected Map<String,String> params=new ArrayMap<>();
    protected Map<String, String> headers = new ArrayMap<>();
    protected Gson gson;
    protected ProxyRequest request;
    /**
     * Taken from ClientHolder when the object is created, so every call made by this instance uses
     * that client.
     */
    protected ProxyClient client = ClientHolder.getProxyClient();

    /**
     * 支持对网络请求的结果回调进行封装
     *
     * @param callback 用户传递的回调对象
     * @return InnerResponseCallback
     */
    @NonNull
    private InnerResponseCallback wrapCallback(@NonNull final Callback<T> callback) {
        // Bridges the client's raw callbacks to the typed Callback. Conversion happens off the
        // main thread, and each outcome from the client is delivered on the main thread.
        return new InnerResponseCallback() {
            @Override
            public void onResponse(final ResponseBody body) {
                Observable.just(body)
                        .observeOn(Schedulers.io())
                        .map(new Func1<ResponseBody, Object>() {
                            @Override
                            public Object call(ResponseBody responseBody) {
                                try {
                                    return convertBody(responseBody);
                                } catch (Throwable throwable) {
                                    if(DebugConfig.debug) {
                                        throwable.printStackTrace();
                                    }
                                    // Conversion errors are turned into ConvertException and
                                    // thrown into the stream, so they reach the error action below
                                    // instead of onResponse.
                                    throw Exceptions.propagate(new ConvertException(throwable));
                                }
                            }
                        }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Object>() {
                    @SuppressWarnings("unchecked")
                    @Override
                    public void call(Object o) {
                        // A converter that yields null is reported as a failure, never as a
                        // successful null.
                        if (o == null) {
                            callback.onFailure(ProxyCall.this, new ConvertException("response is null"));
                        } else {
                            callback.onResponse(ProxyCall.this, (T) o);
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(final Throwable throwable) {
                        // Reposts the error to the main thread before calling onFailure.
                        Observable.just(throwable)
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(new Action1<Throwable>() {
                                    @Override
                                    public void call(Throwable throwable) {
                                        callback.onFailure(ProxyCall.this, throwable);
                                    }
                                });

                    }
                });
            }

            @Override
            public void onFailure(Throwable throwable) {
                Observable.just(throwable)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Action1<Throwable>() {
                            @Override
                            public void call(Throwable throwable) {
                                callback.onFailure(ProxyCall.this, throwable);
                            }
                        });
            }
        };
    }

    /**
     * 检测当前网络状态
     *
     * @return boolean 是否可以正常联网
     */
    private boolean isNetworkAvailable() {
        try {
            Context context = AppConfig.getApplication();
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = cm.getActiveNetworkInfo();
            // Returns true whenever the system reports an active network entry. Any exception,
            // such as a missing application context, counts as offline.
            return networkInfo != null;
        } catch (Throwable throwable) {
            return false;
        }
    }

    @Override
    public void enqueue(@NonNull Callback<T> callback) {
        // With a null callback enqueue does nothing, and no request is sent.
        if (callback != null) {
            resetRequest();
            if (!isNetworkAvailable()) {
                // This failure is delivered synchronously on the caller's thread, unlike failures
                // from the client, which are posted to the main thread.
                callback.onFailure(this, new IOException("网络异常，请稍后重试"));
                return;
            }
            prepareParams();
            InnerResponseCallback innerResponseCallback = wrapCallback(callback);
            client.execute(request, innerResponseCallback);
        }
    }

    @Override
    public T execute() throws IOException, ConvertException {
        resetRequest();
        if (!isNetworkAvailable()) {
            throw new IOException("网络异常，请稍后重试");
        }
        prepareParams();
        ResponseBody body = client.execute(request);
        // Errors from client.execute above are not caught here. Only conversion failures and a
        // null result become ConvertException, and the null case is wrapped a second time by the
        // catch.
        try {
            T result = convertBody(body);
            if (result == null) {
                throw new ConvertException("请求失败，请稍后重试");
            }
            return result;
        } catch (Throwable throwable) {
            throw new ConvertException(throwable);
        }
    }

    @Override
    public Map<String, String> getParams() {
        return params;
    }

    @Override
    public String getUrl() {
        // Needs initialize() to have set request.
        return request.buildDefaultUrl();
    }

    protected T convertBody(ResponseBody body) throws ConvertException {
        try {
            return request.getConverter().convert(body, request.getResponseType());
        } catch (ConvertException e) {
            // JSON syntax failures are also saved through AppLogger with the full stack trace
            // before being rethrown unchanged.
            if (e.getCause() instanceof JsonSyntaxException) {
                String error = Log.getStackTraceString(e);
                AppLogger.saveJsonSyntaxLog("ProxyCall",error);
            }
            throw e;
        }
    }

    /**
     * 重置请求数据
     */
    private void resetRequest() {
          // Each call rebuilds bodyParams from request.getParams() after request.resetParams() and
          // clears params. This is needed because prepareParams ends by replacing
          // request.getParams() with the prepared body.
          request.resetParams();
          bodyParams.clear();
          bodyParams.putAll(request.getParams());
          params.clear();
    }

    @Override
    public Call<T> initialize(@NonNull ProxyRequest request) {
        this.request = request;
        return this;
    }

    /**
     * 添加公共参数
     */
    protected void addGlobalParams() {
        // Requests marked to skip encoding get no common parameters.
        if (request.isSkipEncoding()) {
            return;
        }
        if (bodyParams == null) {
            bodyParams = new ArrayMap<>();
        }
        // Common parameters are put last, so they replace any body entry with the same key and sit
        // beside the data field rather than inside its JSON.
        bodyParams.putAll(GlobalParams.buildCommonParams());
    }

    protected Gson getGson() {
        if (gson == null) {
            gson = new Gson();
        }
        return gson;
    }

    /**
     * Runs the same reset and preparation as a real call without sending it, and returns the map
     * that would become the body. It also rewrites request.getParams().
     */
    public Map<String, String> buildParams() {
        resetRequest();
        this.prepareParams();
        return bodyParams;
    }

    /**
     * Hook for subclasses to add per-call entries. It receives bodyParams before any JSON
     * wrapping, so added entries are encoded with the rest.
     */
    protected void appendParams(Map<String, String> params) {
    }

    /**
     * 组装请求参数：需要时把参数序列化成json放入data字段，再写回请求
     */
    protected void prepareParams() {
        try {
            appendParams(bodyParams);
            if (!request.isSkipEncoding()) {
                // Parameters are folded into one data field only when getTimeoutMs() is 0 and
                // getMode() is 1. Example: body {a=1} with isCacheEnabled false gives params {a=1}
                // and body {data={"a":"1"}} plus the common parameters. An empty body gives
                // data="".
                if (request.getTimeoutMs() == 0 && request.getMode() == 1) {
                    String result = "";
                    if (!bodyParams.isEmpty()) {
                        params.putAll(bodyParams);
                        result = getGson().toJson(bodyParams);
                        if (request.isCacheEnabled()) {
                            // When isCacheEnabled() is true, the JSON text is passed through
                            // AesUtils.encrypt before being stored under data.
                            result = AesUtils.encrypt(result);
                        }
                        bodyParams.clear();
                    }
                    bodyParams.put("data", result);
                }
                this.addGlobalParams();
                params.putAll(bodyParams);
            }
            // In both branches request.getParams() ends up holding exactly bodyParams. Any
            // throwable in this block is caught and ignored, leaving the maps as they stood when
            // it was thrown.
            request.getParams().clear();
            request.getParams().putAll(bodyParams);
        } catch (Throwable throwable) {
        }
    }

}
