package com.zendevan.library1.network.callback;

import java.io.IOException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;

/**
 * 网络结果回调
 */
public abstract class ResultCallback<T> {
    /**
     * Shared do-nothing callback for callers that need none. It is raw-typed, its parse returns
     * null, and it opts out of main-thread delivery.
     */
    public static final ResultCallback DEFAULT_REQUEST_CALLBACK = new ResultCallback(true) {
        @Override
        public Object parseNetworkResponse(Response response) {
            return null;
        }

        @Override
        public void onError(Exception e) {

        }

        @Override
        public void onResponse(Object response) {

        }
    };

    /**
     * Callback invoked when the request completes with a valid response, such as JSON
     */
    public void onResponse(T response) {}

    /**
     * Callback invoked when the request fails
     */
    public void onError(Exception e) {}

    /**
     * Callback invoked when the request completes with invalid response
     */
    public void onResultFailed(T response) {}

    /**
     * Callback invoked when the request is canceled
     */
    public void onCancel() {}

    /**
     * Callback invoked when the current request progress update , and callback
     *
     * @param progress current progress update
     */
    public void onProgressRequest(float progress) {}

    /**
     * Callback invoked from background thread to parse your need response
     *
     * @param response: {@link okhttp3.Response} to parse
     * @return response's result type
     * @throws IOException
     */
    public abstract T parseNetworkResponse(Response response) throws IOException,JSONException;

    /**
     * Callback invoked before a request is submitted to the Executor for current thread to process
     *
     * @param request {@link Request}
     */
    public void onBeforeRequest(Request request) {}

    /**
     * Callback invoked after a request is response succeeded and callback
     */
    public void onAfterRequest() {}

    /**
     * get finnal response type
     *
     * @return closure {@link Type}
     */
    public Type responseType() {
        Type mClosureType = null;
        //利用反射拿到返回参数的类型
        mClosureType = ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0];
        return mClosureType;
    }

    /**
     * if invoked back on main thread decide to use it or not
     */
    public boolean enableDelegate = true;

    /**
     * Passing false tells the dispatcher not to move result callbacks onto the main thread.
     */
    public ResultCallback(boolean enableDelegate) {
        this.enableDelegate = enableDelegate;
    }

    /**
     * The default is main-thread delivery.
     */
    public ResultCallback() {
        this.enableDelegate = true;
    }
}
