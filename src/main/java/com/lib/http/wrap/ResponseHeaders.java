/*
 * Thin read-only view over OkHttp Headers that forwards every call, so callers can read response
 * headers without touching the OkHttp type.
 */
package com.lib.http.wrap;

import java.util.List;
import java.util.Set;

import okhttp3.Headers;

/**
 * 网络响应请求头包装类
 *
 */
public class ResponseHeaders {

    private final Headers headers;

    public ResponseHeaders(Headers headers) {
        this.headers = headers;
    }

    /**
     * 根据key={@code name}拿value
     */
    public String getHeader(String name) {
        // OkHttp matches the name case-insensitively and returns the last value when the header
        // repeats, or null when it is absent.
        return headers.get(name);
    }

    /**
     * @param i index
     * @see Headers#name(int)
     */
    public String getName(int i) {
        // Index-based accessors go from 0 to size() - 1. Pair getName(i) with getValue(i) to walk
        // the headers in order, including repeated ones.
        return headers.name(i);
    }

    /**
     * @see Headers#names()
     */
    public Set<String> getNames() {
        return headers.names();
    }

    /**
     * @see Headers#size()
     */
    public int size() {
        return headers.size();
    }

    /**
     * @see Headers#values(String)
     */
    public List<String> getValues(String name) {
        return headers.values(name);
    }

    /**
     * @see Headers#value(int)
     */
    public String getValue(int i) {
        return headers.value(i);
    }
}
