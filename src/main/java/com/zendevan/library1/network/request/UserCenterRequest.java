package com.zendevan.library1.network.request;

import android.content.Context;
import android.text.TextUtils;
import android.util.Pair;
import android.widget.ImageView;

import com.alibaba.fastjson.JSON;
import com.pelvivia.WlbInfoUtils;
import com.zendevan.library1.UserCenter2345Manager;
import com.zendevan.library1.UserCenterConfig;
import com.zendevan.library1.network.OKHttpClientManager;
import com.zendevan.library1.network.callback.ResultCallback;
import com.zendevan.library1.util.AesEncrypterV3;
import com.zendevan.library1.util.MD5Utils;
import com.zendevan.library1.util.PackageUtils;
import com.zendevan.library1.util.UcLog;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 *  Abstract network request
 */
public abstract class UserCenterRequest {
    static final String UC_KEY = "UCKey";
    static final String SIGN   = "sign";

    private static final String        TAG                   = "UserCenterRequest";
    protected            RequestBody   mRequestBody;      //request body
    protected            Request       mRequest;          //request
    protected            OkHttpClient  mOKHttpClient;     //okhttp client
    protected            String        mRequestUrl;       //request url
    protected            Map<String, String> mRequestParams;         //request parameter map
    protected            Map<String, String> mRequestHeaders;        //request header map
    protected            String              mRequestTag;            //request tag
    protected OKHttpClientManager mOKHttpClientManager; //okhttp client manager

    /**
     * Constructor start OKhttp client
     *
     * @param requestUrl    requestUrl
     * @param requestTag    requestTag
     * @param requestParams requestParams
     * @param requestHeaders requestHeaders
     */
    public UserCenterRequest(final String requestUrl, final String requestTag, final Map<String, String> requestParams, final Map<String, String> requestHeaders) {
        mOKHttpClientManager = OKHttpClientManager.getInstance();
        mOKHttpClient = mOKHttpClientManager.getOKHttpClient();
        this.mRequestUrl = requestUrl;
        this.mRequestTag = requestTag;
        this.mRequestParams = requestParams;
        this.mRequestHeaders = requestHeaders;
    }

    /**
     * add single request header
     *
     * @param header request header key
     * @param value  request header value
     */
    public void addRequestHeaders(String header, String value) {
        // An empty or missing map is replaced with an IdentityHashMap. Keys there compare by
        // reference, so two equal header names held in different String objects stay as separate
        // entries and are both sent.
        if (mRequestHeaders != null && mRequestHeaders.size() > 0) {
            mRequestHeaders.put(header, value);
        } else {
            mRequestHeaders = new IdentityHashMap<String, String>();
            mRequestHeaders.put(header, value);
        }
    }

    /**
     * add request headers collection
     *
     * @param headerMaps request headers collection
     */
    public void addRequestHeaders(final Map<String, String> headerMaps) {
        if (headerMaps != null && headerMaps.size() > 0) {
            if (mRequestHeaders != null && mRequestHeaders.size() > 0) {
                mRequestHeaders.putAll(headerMaps);
            } else {
                mRequestHeaders = new IdentityHashMap<String, String>();
                mRequestHeaders.putAll(headerMaps);
            }
        }
    }

    /**
     * Sets the headers of the request builder from the given map, skipping
     * empty keys and null values.
     *
     * @param builder {@link Request.Builder}
     * @param headers header map
     */
    protected void appendHeaders(Request.Builder builder, Map<String, String> headers) {
        if (builder == null) {
            throw new IllegalArgumentException("builder can not be empty!");
        }
        Headers.Builder headerBuilder = new Headers.Builder();
        // When there are no headers, this returns before builder.headers, so the builder keeps
        // whatever headers it already had. Otherwise the builder's headers are replaced entirely.
        if (headers == null || headers.isEmpty()) return;

        for (String key : headers.keySet()) {
            // Skips empty names and null values, because Headers.Builder rejects them.
            if (TextUtils.isEmpty(key) || headers.get(key) == null) {
                continue;
            }
            headerBuilder.add(key, headers.get(key));
        }

        builder.headers(headerBuilder.build());
    }

    /**
     * build with body
     *
     * @return {@link RequestBody}
     */
    protected abstract RequestBody buildRequestBody();

    /**
     * build {@link Request}
     *
     * @return {@link Request }
     */
    protected abstract Request buildRequest();

    /**
     * cancel current request
     *
     * @param requestTag requestTag
     */
    public void cancelRequest(String requestTag) {
        if (!TextUtils.isEmpty(requestTag)) {
            this.mOKHttpClientManager.cancelTag(requestTag);
        }
    }

    /**
     * execute current request
     *
     * @param resultCallback network resultCallback
     */
    public UserCenterRequest execute(ResultCallback resultCallback) {
             invokeAsyn(resultCallback);
        return this;
    }

    /**
     * generate request body and request to send out
     */
    protected void prepareInvoked() {
        // The body must exist before buildRequest runs, since the request posts mRequestBody.
        mRequestBody = buildRequestBody();
        mRequest = buildRequest();
    }

    public void invokeAsyn(ResultCallback resultCallback) {
        prepareInvoked();
        if (mOKHttpClientManager != null) {
            // The call is dispatched through the manager. Results reach the callback later, not
            // before this method returns.
            mOKHttpClientManager.execute(mRequest, resultCallback);
        } else {
            if (resultCallback != null) {
                // With no manager, the failure goes to the callback instead of being thrown.
                resultCallback.onError(new Exception("http client can not be empty!"));
            }
        }
    }

    /**
     * rebuild {@link Builder} of {@link UserCenterRequest}
     */
    public static class Builder {
        private ImageView        imageView;
        private byte[]           bytes;
        private MediaType        mediaType;
        private String           content;
        private File             file;
        private String           url;
        private String           destFileDir;
        private String           destFileName;
        private Pair<String,File> files[];

        private Map<String, String> params = new HashMap<>();
        /**
         * An identity map, so the same header name can be added more than once when the name comes
         * from distinct String instances.
         */
        private Map<String, String> headers = new IdentityHashMap<>();
        private              int                errorResId = -1;
        private              String             tag;


        /**
         * set content-type default {@link Builder}
         */
        public Builder() {
            // Every builder starts with a form-encoded Content-Type. addHeader and headers add
            // further entries to this map.
            headers.put("Content-Type", "application/x-www-form-urlencoded");
        }

        /**
         * add commen params for v3
         */
        public Builder addCommonParamV3New(Map<String, Object> data) {
            // Writes the common app fields into the caller's map, so the caller's data object is
            // changed.
            Context context = UserCenter2345Manager.getInstance().getApplicationContext();
            data.put("appVersion", String.valueOf(PackageUtils.getVersionCode(context)));
            data.put("appName", String.valueOf(PackageUtils.getSelfLabel(context)));
            data.put("appChannel", UserCenterConfig.CHANNEL);
            data.put("sdkVersion", UserCenterConfig.SDK_VERSION);
            // Serializes twice, so the value is a JSON string literal holding JSON text. For
            // example, {"a":1} becomes "{\"a\":1}".
            String json = JSON.toJSONString(JSON.toJSONString(data));


            addHeader("httpandroid", "ok");

            if (params != null) {
                UcLog.d(TAG, "addCommonParamV3New params is " + json);
                params.put("mid", UserCenterConfig.MID);
                UcLog.d(TAG, "addCommonParamV3New mid is " + UserCenterConfig.MID);
                // The same text is sent either AES-encrypted or plain, depending on configuration.
                if (UserCenterConfig.isNeedToEncode()) {
                    String encrypt = AesEncrypterV3.encrypt(json);
                    UcLog.d(TAG, "addCommonParamV3New data is " + encrypt);
                    params.put("data", encrypt);
                } else {
                    params.put("data", json);
                }
                // Unix time in seconds, narrowed to int. For example, 1700000000123 ms becomes
                // "1700000000".
                String timeStamp = String.valueOf((int) (System.currentTimeMillis() / 1000));
                params.put("timestamp", timeStamp);
                UcLog.d(TAG, "addCommonParamV3New timestamp is " + timeStamp);
                // The signature string lists params sorted by key as key=value joined with &, then
                // appends sign=<UCSignKey>, and is MD5-hashed. For example, {timestamp:5, mid:m,
                // data:d} gives "data=d&mid=m&timestamp=5&sign=<key>".
                ArrayList<String> nameArrayList = new ArrayList<String>(params.keySet());
                Collections.sort(nameArrayList);
                Map<String, String> sortMap = new LinkedHashMap<String, String>();
                StringBuilder sb = new StringBuilder();
                for (String key : nameArrayList) {
                    String value = params.get(key);
                    sortMap.put(key, value);
                    sb.append(key).append("=").append(value).append("&");
                }
                sb.append(UserCenterRequest.SIGN).append("=").append(UserCenterConfig.UCSignKey);
                String sign = MD5Utils.strMD5(sb.toString());
                UcLog.d(TAG, "addCommonParamV3New sign is " + sign);
                sortMap.put(UserCenterRequest.SIGN, sign);
                // params now holds the sorted entries followed by the sign. Any param added after
                // this is not covered by the signature.
                params = sortMap;
                // The request built here is not kept. The caller still has to call a build method
                // on the returned builder.
                buildPostJson();
            }
            return this;
        }


        /**
         * add single request header value
         *
         * @param key header key
         * @param value header value
         */
        public Builder addHeader(String key, String value) {
            headers.put(key, value);
            return this;
        }

        /**
         * get method request builder
         *
         * @return new GET {@link UserCenterRequest}
         */
        public UserCenterRequest buildGet() {
            // Every build method passes this builder's params and headers maps directly, not
            // copies.
            return new UserCenterGetRequest(url, tag, params, headers);
        }

        /**
         * load image only request builder
         *
         * @return new IMAGE {@link UserCenterRequest}
         */
        public UserCenterRequest buildImage() {
            return new UserCenterImageRequest(url, tag, params, headers, imageView, errorResId);
        }

        /**
         * post method request builder
         *
         * @return new POST {@link UserCenterRequest}
         */
        public UserCenterRequest buildPost() {
            // This form never sets isJson, so the body kind follows the fields chosen in
            // validateParams.
            return new UserCenterPostRequest(url, tag, params, headers, mediaType, content, bytes, file);
        }

        /**
         * post json method request builder
         *
         * @return new POST {@link UserCenterRequest}
         */
        public UserCenterRequest buildPostJson() {
            return new UserCenterPostRequest(url, tag, params, headers, mediaType, content, bytes, file, true);
        }

        /**
         * add post body string
         *
         * @param content content
         * @return {@link Builder}
         */
        public Builder content(String content) {
            this.content = content;
            return this;
        }

        /**
         * download file, individual-level file storage path
         *
         * @param destFileDir dest file dir
         * @return {@link Builder}
         */
        public Builder destFileDir(String destFileDir) {
            this.destFileDir = destFileDir;
            return this;
        }

        /**
         * download file, individual-level file storage name
         *
         * @param destFileName dest file name
         * @return {@link Builder}
         */
        public Builder destFileName(String destFileName) {
            this.destFileName = destFileName;
            return this;
        }

        /**
         * load image error resId
         *
         * @param errResId error drawable resid
         * @return {@link Builder}
         */
        public Builder errResId(int errResId) {
            this.errorResId = errResId;
            return this;
        }

        /**
         * post method which carries a single file
         *
         * @param file single file
         * @return {@link Builder}
         */
        public Builder file(File file) {
            this.file = file;
            return this;
        }

        /**
         * post method which carries a multiple file
         *
         * @param files multiple file
         * @return {@link Builder}
         */
        public Builder files(Pair<String,File>... files) {
            this.files = files;
            return this;
        }

        /**
         * add multiple headers
         *
         * @param headers multiple headers
         * @return {@link Builder}
         */
        public Builder headers(Map<String, String> headers) {
            if (headers != null && headers.size() > 0) {
                this.headers.putAll(headers);
            }
            return this;
        }

        /**
         * load image,binding imageView
         *
         * @param imageView {@link ImageView}
         * @return {@link Builder}
         */
        public Builder imageView(ImageView imageView) {
            this.imageView = imageView;
            return this;
        }

        /**
         * post method request for String and bytes(binary type stream)
         *
         * @param mediaType 请求媒介为字符串时 MediaType.parse("text/plain;charset=utf-8")。
         *                  请求媒介为二进制流的时候 MediaType.parse("application/octet-stream;charset=utf-8")
         * @return {@link Builder}
         */
        public Builder mediaType(MediaType mediaType) {
            this.mediaType = mediaType;
            return this;
        }

        /**
         * add multi parameters
         *
         * @param params multi parameters
         * @return {@link Builder}
         */
        public Builder params(Map<String, String> params) {
            if (params != null && params.size() > 0) {
                // Changes the map passed in: it adds sdk_version, adds mid only when absent, and
                // adds uuid only when an application context exists. That map then becomes this
                // builder's params.
                if (params.size() > 0) {
                    params.put("sdk_version", "and_1.9.5");
                    if (!params.containsKey("mid")) {
                        params.put("mid", UserCenterConfig.MID);
                    }
                    params.putAll(params);
                    Context context = UserCenter2345Manager.getInstance().getApplicationContext();
                    if (context != null) {
                        String uuid = WlbInfoUtils.getWlbUid(context, "");
                        params.put("uuid", uuid);
                    }
                }
                // An empty or null map leaves the current params, including any added earlier,
                // unchanged.
                this.params = params;
            }
            return this;
        }

        /**
         * set request call tag
         *
         * @param tag request tag
         * @return {@link Builder}
         */
        public Builder tag(String tag) {
            this.tag = tag;
            return this;
        }

        /**
         * set request url
         *
         * @param url url string
         * @return {@link Builder}
         */
        public Builder url(String url) {
            this.url = url;
            return this;
        }
    }

    /**
     * set new mRequestTag
     *
     * @param requestTag requestTag
     */
    public void setRequestTag(String requestTag) {
        this.mRequestTag = requestTag;
    }
}
