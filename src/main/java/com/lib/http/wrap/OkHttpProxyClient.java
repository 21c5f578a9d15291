/*
 * Turns a ProxyRequest into an OkHttp Request and runs it, either blocking or queued with a
 * callback. Either way the body and headers come back wrapped in a ResponseBodyWrapper. One
 * OkHttpClient, set up in the constructor with logging, its own CookieJarImpl and 120-second
 * timeouts, is shared by every request of an instance. buildRequest picks the method and the
 * target, then applies filtered caller headers, the "Not" header and the User-Agent in that order.
 * Of the two helpers, buildRequestBody is used for POST and buildUrl for GET.
 */
package com.lib.http.wrap;

import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.lib.base.util.CollectionUtils;
import com.lib.base.util.UserAgentProvider;
import com.lib.http.GsonConverter;
import com.lib.http.ProxyClient;
import com.lib.http.ProxyRequest;
import com.lib.http.ResponseBody;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

public class OkHttpProxyClient implements ProxyClient {

    /**
     * Media type used for the JSON body branch of buildRequestBody.
     */
    public static final MediaType JSON_TYPE = MediaType.parse("application/json; charset=utf-8");


    /**
     * 120 * 1000 = 120000 ms. The same limit is applied to connect, read, write and the whole
     * call.
     */
    private static final long TIMEOUT_MS = 120 * 1000;
    /**
     * Every request made by this instance shares this client's connection pool and cookie jar.
     */
    private OkHttpClient client;

    public OkHttpProxyClient(final boolean debug) {
        final OkHttpClient.Builder builder = new OkHttpClient.Builder();
        final HttpLoggingInterceptor logInterceptor = new HttpLoggingInterceptor();
        // BODY logs full request and response bodies. With NONE the interceptor stays installed
        // but logs nothing.
        logInterceptor.setLevel(debug ? HttpLoggingInterceptor.Level.BODY : HttpLoggingInterceptor.Level.NONE);
        builder.addInterceptor(logInterceptor);
        // Each client gets its own jar, so cookies are not shared between two OkHttpProxyClient
        // instances.
        builder.cookieJar(new CookieJarImpl());
        builder.readTimeout(TIMEOUT_MS, TimeUnit.MILLISECONDS);
        builder.writeTimeout(TIMEOUT_MS, TimeUnit.MILLISECONDS);
        builder.callTimeout(TIMEOUT_MS, TimeUnit.MILLISECONDS);
        builder.connectTimeout(TIMEOUT_MS, TimeUnit.MILLISECONDS);
        client = builder.build();
    }

    /**
     * 构建请求对象
     */
    private Request buildRequest(@NonNull ProxyRequest proxyRequest) {
        final Request.Builder builder = new Request.Builder();
        // A getTimeoutMs() of 0 selects POST with a body from buildRequestBody sent to
        // buildDefaultUrl() unchanged. Any other value selects GET, with the params placed in the
        // query string by buildUrl.
        if (proxyRequest.getTimeoutMs() == 0) {//POST 请求
            builder.post(buildRequestBody(proxyRequest))
                    .url(proxyRequest.buildDefaultUrl());
        } else {//GET 请求
            builder.get()
                    .url(buildUrl(proxyRequest));
        }

        if (proxyRequest.getHeaders() != null) {
            for (Map.Entry<String, String> entry : proxyRequest.getHeaders().entrySet()) {
                // Removing before adding makes a caller header replace an earlier value instead of
                // adding a second one. Entries that fail isValidHeader are skipped without any
                // error.
                if (null != entry && isValidHeader(entry.getKey(), entry.getValue())) {
                    builder.removeHeader(entry.getKey()).addHeader(entry.getKey(), entry.getValue());
                }
            }
        }
        // The "Not" header is written after the caller's headers, so a caller-supplied "Not" is
        // always removed or overwritten with "1" depending on the GsonConverter debug flag.
        if (GsonConverter.isDebugFlag()) {
            builder.removeHeader("Not");
        } else {
            builder.removeHeader("Not").addHeader("Not", "1");
        }
        String userAgent = UserAgentProvider.getUserAgent();
        // A non-empty provider value overrides any caller User-Agent. If the provider returns an
        // empty value, the caller's header is left as it is.
        if (!TextUtils.isEmpty(userAgent)) {
            builder.removeHeader("User-Agent").addHeader("User-Agent", userAgent);
        }
        return builder.build();
    }

    /**
     * 构建请求的 HTTP body
     */
    private RequestBody buildRequestBody(ProxyRequest proxyRequest) {
        // getRetryCount() picks the body format: 0 gives a form body, 2 gives a JSON body, and any
        // other value gives a multipart body.
        if (proxyRequest.getRetryCount() == 0) {  //小的键值对请求
            final FormBody.Builder builder = new FormBody.Builder();
            if (proxyRequest.getParams() != null) {
                for (Map.Entry<String, String> entry : proxyRequest.getParams().entrySet()) {
                    // Entries with null values are left out. Keys are passed on as given.
                    if (null != entry && entry.getValue() != null) {
                        builder.add(entry.getKey(), entry.getValue());
                    }
                }
            }
            return builder.build();
        } else if (2 == proxyRequest.getRetryCount()) { // JSON 数据请求
            // The JSON body text is taken from getCacheKey(). A null key is sent as an empty body
            // with the JSON media type.
            String key = proxyRequest.getCacheKey();
            if (null == key) {
                key = "";
            }
            return RequestBody.create(JSON_TYPE, key);
        } else {// 大的上传请求
            final MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);

            if (proxyRequest.getParams() != null) {
                for (Map.Entry<String, String> entry : proxyRequest.getParams().entrySet()) {
                    if (null != entry && entry.getValue() != null) {
                        // As in the form branch, null values are skipped here.
                        builder.addFormDataPart(entry.getKey(), entry.getValue());
                    }
                }
            }

            if ((!CollectionUtils.isMapEmpty(proxyRequest.getFiles())) || (!CollectionUtils.isMapEmpty(proxyRequest.getByteArrays()))) {
                //所有分块使用的数据类型，未指定时为 application/zip
                MediaType mediaType = null;
                // An unparseable tag makes MediaType.parse return null, which also falls back to
                // application/zip below. A single media type is used for every file and byte-array
                // part.
                if (!TextUtils.isEmpty(proxyRequest.getTag())) {
                    mediaType = MediaType.parse(proxyRequest.getTag());
                }

                if (mediaType == null) {
                    mediaType = MediaType.parse("application/zip");
                }

                if (!CollectionUtils.isMapEmpty(proxyRequest.getFiles())) {
                    for (Map.Entry<String, List<File>> entry : proxyRequest.getFiles().entrySet()) {
                        if (null != entry && null != entry.getValue()) {
                            for (File f : entry.getValue()) {
                                // Each file in the list becomes its own part under the same field
                                // name, with the file's own name as the part's filename.
                                builder.addFormDataPart(entry.getKey(), f.getName(), RequestBody.create(mediaType, f));
                            }
                        }
                    }
                }

                //添加字节数组分块
                if (!CollectionUtils.isMapEmpty(proxyRequest.getByteArrays())) {
                    for (Map.Entry<String, ? extends Map<String, byte[]>> entry : proxyRequest.getByteArrays().entrySet()) {
                        if (null != entry && null != entry.getValue()) {
                            for (final String key : entry.getValue().keySet()) {
                                // In the inner map the key is the part's filename and the value is
                                // its content. Null arrays are skipped.
                                byte[] bytes = entry.getValue().get(key);
                                if (bytes != null) {
                                    builder.addFormDataPart(entry.getKey(), key, RequestBody.create(mediaType, bytes));
                                }
                            }
                        }
                    }
                }
            }
            // If there are no params, files or byte arrays the builder holds no parts, and
            // OkHttp's MultipartBody.Builder.build() throws IllegalStateException for that.
            return builder.build();
        }
    }


   /**
   * 校验 header 的名和值：为空或含控制字符、非 ASCII 字符时返回 false，防止 addHeader 时崩溃。
   */

    private boolean isValidHeader(String name, String value) {
        // For example, "Accept: text/plain" passes. A value containing '\n' (0x0A) or 'é' (0xE9)
        // fails, and so do tab (0x09) and DEL (0x7F).
        if (TextUtils.isEmpty(name)||  TextUtils.isEmpty(value)){
            return false;
        }
        int length = name.length();
        for (int i = 0; i < length; i++) {
            char c = name.charAt(i);
            if (c <= '\u001f' || c >= 127) {
                return false;
            }
        }
        length = value.length();
        for (int i = 0; i < length; i++) {
            char c = value.charAt(i);
            if (c <= '\u001f' || c >= 127) {
                return false;
            }
        }
        return true;
    }


    @NonNull
    private Callback toCallback(@NonNull final InnerResponseCallback responseCallback) {

        // Adapts OkHttp's callback to InnerResponseCallback. Only transport failures such as
        // timeouts reach onFailure. Any HTTP status, including 4xx and 5xx, goes to onResponse.
        // Both run on OkHttp's dispatcher threads.
        return new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                if (null != responseCallback) {
                    responseCallback.onFailure(e);
                }
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                if (null != responseCallback) {
                    responseCallback.onResponse(new ResponseBodyWrapper(response.body(), response.headers()));
                }
            }

        };
    }

    /**
     * 构建 GET URL
     */
    protected String buildUrl(ProxyRequest proxyRequest) {
        int index = proxyRequest.buildDefaultUrl().lastIndexOf("?");
        StringBuilder sb = new StringBuilder(proxyRequest.buildDefaultUrl());
        if (index < 0) {
            sb.append('?');
        } else {
            sb.append('&');
        }

        int i = 0;
        // i counts only the pairs actually appended, and a separator follows each one until i
        // reaches the size of the params map.
        int len = proxyRequest.getParams().size();
        for (Map.Entry<String, String> entry : proxyRequest.getParams().entrySet()) {
            // The check runs against the whole URL built so far, so it catches keys from the base
            // URL and keys appended earlier in this loop.
            String s = sb.toString();
            //解决原链接上已经存在此参数导致参数重复的问题
            if (s.contains("?" + entry.getKey() + "=") || s.contains("&" + entry.getKey() + "=")) {
                continue;
            }

            sb.append(entry.getKey());
            sb.append("=");
            // Values are URL-encoded, so '&', '=' or '#' in one cannot split the query.
            sb.append(Uri.encode(entry.getValue()));
            i++;
            if (i != len) {
                sb.append('&');
            }
        }
        return sb.toString();
    }

    @Override
    public com.lib.http.ResponseBody execute(@NonNull com.lib.http.ProxyRequest proxyRequest) throws IOException {
        Request request = buildRequest(proxyRequest);
        // Blocks the calling thread. Transport failures surface as IOException, and HTTP error
        // statuses return normally.
        Response response = client.newCall(request).execute();
        return new ResponseBodyWrapper(response.body(), response.headers());
    }

    @Override
    public void execute(@NonNull com.lib.http.ProxyRequest proxyRequest, @NonNull final InnerResponseCallback responseCallback) {
        Request request = buildRequest(proxyRequest);
        // enqueue returns at once and the request runs on OkHttp's dispatcher.
        client.newCall(request).enqueue(toCallback(responseCallback));
    }


}
