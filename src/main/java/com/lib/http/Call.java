/*
 * Contract for one request returning T, run either blocking through execute or asynchronously
 * through enqueue, which reports to a Callback.
 */
package com.lib.http;

import androidx.annotation.NonNull;

import com.lib.http.exception.ConvertException;

import java.io.IOException;
import java.util.Map;

public interface Call<T> {
    T execute() throws IOException, ConvertException;

    String getUrl();

    void enqueue(@NonNull Callback<T> callback);

    Call<T> initialize(ProxyRequest requestProxy);

    Map<String, String> getParams();
}
