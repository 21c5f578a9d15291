/*
 * Describes one HTTP request and is built through the nested Builder. The Builder sorts each added
 * value into string params, file lists or byte maps, and build() picks a default Converter from
 * the response type when none was set. The constructor takes the builder's own maps without
 * copying them. It keeps a snapshot of the params so resetParams can restore them, and merges the
 * global headers with the per-request headers. Callers then use createCall to get the call object
 * and buildUrl to form the final address.
 */
package com.lib.http;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lib.base.log.AppLogger;
import com.lib.base.util.ParamDecoder;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public final class ProxyRequest {
    /**
     * Same map instance the Builder filled, so writes through getParams also change the builder's
     * map, and resetParams rewrites it in place.
     */
    private final Map<String, String> params;
    private final Map<String, List<File>> files; // 文件
    /**
     * Keyed by parameter name; each value is the name-to-bytes map accepted by addParam.
     */
    private final Map<String, Map<String, byte[]>> byteArrays;
    private final String path;
    private final Map<String, String> headers; // params 的初始副本，供 resetParams 还原
    private final Map<String, String> allHeaders; // 全局 http 头 + 本请求的 http 头
    private final Type responseType;
    private final String cacheKey;
    private final Converter converter;
    private final Class<?> callClass;
    private final int mode; // 模式
    private final int timeoutMs; // 超时时间
    private final int retryCount; // 失败/错误重试次数
    private final String tag;// 此request 标记
    private final boolean skipEncoding; // 为 true 时 buildUrl 直接返回 path
    private final boolean useBaseUrl;
    private final boolean cacheEnabled;
    private final boolean enabled;

    public String getTag() {
        return cacheKey;
    }

    /**
     * callClass 不是接口时实例化它，否则使用 ProxyCall
     */
    public Call<?> createCall() {
        // An interface cannot be instantiated, so only a concrete callClass with an accessible
        // no-arg constructor is used; callClass must be non-null here.
        if (!callClass.isInterface()) {
            try {
                return ((Call) callClass.newInstance()).initialize(this);
            } catch (InstantiationException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
        // Reached for interfaces and when either reflection exception was caught and printed.
        return new ProxyCall<>().initialize(this);
    }

    public int getRetryCount() {
        return retryCount;
    }

    public Converter getConverter() {
        return converter;
    }

    public int getMode() {
        return mode;
    }

    public String getCacheKey() {
        return tag;
    }

    public Map<String, String> getHeaders() {
        return allHeaders;
    }

    public boolean isSkipEncoding() {
        return skipEncoding;
    }

    public boolean isCacheEnabled() {
        return cacheEnabled;
    }

    public int getTimeoutMs() {
        return timeoutMs;
    }

    public Map<String, String> getParams() {
        return params;
    }

    public void resetParams() {
        // Clearing before putAll makes this a restore rather than a merge. For example, params
        // {a=1} later changed to {a=3, b=2} become {a=1} again.
        params.clear();
        params.putAll(headers);
    }

    public Type getResponseType() {
        return responseType;
    }

    public Class<?> getCallClass() {
        return callClass;
    }

    public Map<String, Map<String, byte[]>> getByteArrays() {
        return byteArrays;
    }

    public Map<String, List<File>> getFiles() {
        return files;
    }

    public ProxyRequest(Builder builder) {
        mode = builder.retryCount;
        path = builder.path;
        timeoutMs = builder.timeoutMs;
        responseType = builder.responseType;
        callClass = builder.callClass;
        converter = builder.converter;
        byteArrays = builder.byteArrays;
        params = builder.params;
        files = builder.files;
        cacheKey = builder.cacheKey;
        retryCount = builder.mode;
        skipEncoding = builder.skipEncoding;
        useBaseUrl = builder.debugEnabled;
        cacheEnabled = builder.useBaseUrl;
        enabled = builder.enabled;

        // Taken after params is assigned, so it holds the values added through the Builder; it is
        // a shallow copy of string values.
        headers = new HashMap<>();
        headers.putAll(params);
        allHeaders = new HashMap<>();
        // Global headers go in first so a per-request header with the same key wins, e.g. global
        // {ua=x} plus request {ua=y} gives ua=y; a null map on either side is skipped.
        Map<String, String> globalHeaders = GlobalParams.getGlobalParams();
        if (globalHeaders != null) allHeaders.putAll(globalHeaders);
        if (builder.headers != null) allHeaders.putAll(builder.headers);

        // Logs only the header names, not their values.
        AppLogger.debug("ProxyRequest", "ProxyRequest: header: " + allHeaders.keySet());
        tag = builder.tag;
    }

    /**
     * Plain int constants; the Builder starts with NO_CACHE.
     */
    public static class CacheMode {
        public static final int NO_CACHE = 0;
        public static final int DEFAULT = 1;
        public static final int CACHE_ONLY = 2;
    }

    public static class ResultFlag {
        public static final int SUCCESS = 0;
        public static final int FAILURE = 1;
    }

    public String buildUrl(Map<String, String> param) {
        // Returns path unchanged when it is null or empty, when skipEncoding is set, or when
        // ParamDecoder treats it as absolute; in those cases param is ignored entirely.
        if (TextUtils.isEmpty(path) || skipEncoding || ParamDecoder.isAbsoluteUrl(path)) {
            return path;
        } else {
            // The base URL comes from DebugConfig, chosen by the useBaseUrl flag, and is joined to
            // path by plain concatenation with no separator added.
            String baseUrl = DebugConfig.UrlConfig.getBaseUrl(useBaseUrl);
            String url = baseUrl + path;
            // Query params are appended only when the map is non-null and non-empty.
            if (param != null && param.size() > 0) {
                url = ParamDecoder.appendParams(url, param);
            }
            return url;
        }
    }

    /**
     * Uses the global URL params from GlobalParams instead of a caller-supplied map.
     */
    public String buildDefaultUrl() {
        return buildUrl(GlobalParams.getUrlParams());
    }

    /**
     * Defaults: mode NO_CACHE, retryCount 1, timeoutMs 0, useBaseUrl true, enabled true, and empty
     * param, file and byte maps.
     */
    static class Builder {
        private int mode = CacheMode.NO_CACHE;
        private String path;
        private Class<?> callClass;
        private Converter converter;
        protected int timeoutMs;
        private Map<String, String> headers;
        private Type responseType;
        private int retryCount = 1; // 失败/错误重试次数
        private boolean skipEncoding = false;
        private Map<String, String> params = new HashMap<>();
        private Map<String, List<File>> files = new HashMap<>(); // 文件
        private Map<String, Map<String, byte[]>> byteArrays = new HashMap<>(); // byte流
        private String cacheKey = null;
        private String tag;
        private boolean debugEnabled = false;
        private boolean useBaseUrl = true;
        private boolean enabled = true;
        /**
         * Static, so one Gson instance is shared by every Builder and every default GsonConverter.
         */
        private static Gson gson = new Gson(); // 用于 gson 解析

        public Builder setMode(int mode) {
            this.mode = mode;
            return this;
        }

        /**
         * converter 为空时按 responseType 创建默认的 Converter
         */
        public ProxyRequest build() {
            // An explicit setConverter skips this choice. A null responseType matches neither
            // equals check and falls through to the Gson branch.
            if (converter == null) {
                if (ResponseBody.class.equals(responseType)) {
                    converter = new ResponseBodyConverter();
                } else if (String.class.equals(responseType)) {
                    converter = new StringConverter();
                } else {
                    // Reads enabled at build time, so setEnabled must be called before build to
                    // affect the converter.
                    converter = new GsonConverter(gson, isEnabled());
                }
            }

            // Each call creates a new request, but all requests from one builder share its param,
            // file and byte maps.
            return new ProxyRequest(this);
        }

        public Builder setConverter(Converter converter) {
            this.converter = converter;
            return this;
        }

        public Builder setTimeoutMs(int timeoutMs) {
            this.timeoutMs = timeoutMs;
            return this;
        }

        public Builder setHeaders(Map<String, String> headers) {
            this.headers = headers;
            return this;
        }

        public Builder setRetryCount(int retryCount) {
            this.retryCount = retryCount;
            return this;
        }

        public boolean isEnabled() {
            return enabled;
        }

        public Builder setCacheKey(String cacheKey) {
            this.cacheKey = cacheKey;
            return this;
        }

        /**
         * 请示参数
         */
        public Builder addParams(Map<String, String> params) {
            // A null map is ignored; each entry goes through addParam so it is sorted by type and
            // empty keys or null values are dropped.
            if (params != null) {
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    addParam(entry.getKey(), entry.getValue());
                }
            }
            return this;
        }

        /**
         * 通用参数抽取
         * @param key 参数对应变量
         * @param value 如是 file，则归纳入文件列表;
         *              如是 Map<String, byte[]>，则归纳入参数二进制方法;
         *              如是 ArrayList<File>，则归纳入文件列表;
         *              其他情况按字符串归纳入参数
         */
        public Builder addParam(String key, Object value) {
            // An empty key or a null value is dropped without any error.
            if (!TextUtils.isEmpty(key) && value != null) {
                if (value instanceof File) {
                    // A single File is wrapped in a one-element list and replaces any list already
                    // stored under the key.
                    List<File> fileList = new ArrayList<>();
                    fileList.add((File) value);
                    files.put(key, fileList);
                } else if (value instanceof Map) { // byteArray
                    // Only the first entry's key and value types are checked; an empty map or one
                    // whose first entry does not match is dropped and does not reach params.
                    Map<String, byte[]> byteMap = (Map<String, byte[]>) value;
                    Iterator iterator = byteMap.entrySet().iterator();
                    Map.Entry entry = iterator.hasNext() ? (Map.Entry) iterator.next() : null;
                    if (entry != null) {
                        if (entry.getKey() instanceof String
                                && entry.getValue() instanceof byte[]) {
                            byteArrays.put(key, byteMap);
                        } // 既不是 File 也不是 Map<String, byte[]>， 则不做处理
                    }
                } else if (value.getClass().isAssignableFrom(new TypeToken<ArrayList<File>>() {
                }.getRawType())) {
                    // The check holds when the value's class is ArrayList itself or one of its
                    // supertypes, not a subclass. The element type is not checked, and a subclass
                    // instance falls through to String.valueOf below.
                    List<File> list = (List<File>) value;
                    files.put(key, list);
                } else {
                    // Any other object is stored as text, e.g. Integer 5 becomes "5"; a repeated
                    // key overwrites the earlier value.
                    params.put(key, String.valueOf(value));
                }
            }
            return this;
        }

        /**
         * @param tag 请求标记
         */
        public Builder setTag(String tag) {
            this.tag = tag;
            return this;
        }

        /**
         * Must be set before build for the default converter choice to see it.
         */
        public Builder setResponseType(Type responseType) {
            this.responseType = responseType;
            return this;
        }

        /**
         * Either an interface, which makes createCall fall back to ProxyCall, or a concrete Call
         * class with a no-arg constructor.
         */
        public Builder setCallClass(Class<?> callClass) {
            this.callClass = callClass;
            return this;
        }

        /**
         * @param skipEncoding 为 true 时 buildUrl 直接返回 path
         */
        public Builder setSkipEncoding(boolean skipEncoding) {
            this.skipEncoding = skipEncoding;
            return this;
        }

        public Builder setUseBaseUrl(boolean useBaseUrl) {
            this.useBaseUrl = useBaseUrl;
            return this;
        }

        public Builder setEnabled(boolean enabled) {
            this.enabled = enabled;
            return this;
        }

        /**
         * @param path url 形式的 http 链接
         */
        public Builder setPath(String path) {
            this.path = path;
            return this;
        }

        /**
         * @param debugEnabled 调试模式
         */
        public Builder setDebugEnabled(boolean debugEnabled) {
            this.debugEnabled = debugEnabled;
            return this;
        }
    }
}
