/*
 * Builds an OkHttp POST request whose body kind is chosen from whichever inputs were supplied.
 * validateParams picks one kind, buildRequestBody builds the matching body, and buildRequest wraps
 * it with the URL, tag and headers. The superclass's prepareInvoked calls buildRequestBody before
 * buildRequest, which this order depends on.
 */
package com.zendevan.library1.network.request;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;

import java.io.File;
import java.util.Map;
import java.util.Set;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * Post异步请求
 */
public class UserCenterPostRequest extends UserCenterRequest {

    /**
     * Public, so other code can build JSON bodies with the same content type used for TYPE_JSON.
     */
    public static final MediaType MEDIA_TYPE_JSON = MediaType.parse("application/json; charset=utf-8");
    private final MediaType MEDIA_TYPE_STREAM = MediaType.parse("application/octet-stream;charset=utf-8");
    private final MediaType MEDIA_TYPE_STRING = MediaType.parse("text/plain;charset=utf-8");

    private MediaType  mediaType;
    private String     content;
    private byte[]     bytes;
    private File       file;
    private boolean    isJson;
    /**
     * Holds the body kind last chosen by validateParams; with no inputs it stays TYPE_PARAMS.
     */
    private int        type  = TYPE_PARAMS;
    private static final int TYPE_PARAMS       = 1;
    private static final int TYPE_STRING       = 2;
    private static final int TYPE_BYTES        = 3;
    private static final int TYPE_FILE         = 4;
    private static final int TYPE_MULTI_FILES  = 5;      //multipart params + file
    private static final int TYPE_JSON         = 6;      //json

    public UserCenterPostRequest(String url, String tag, Map<String, String> params, Map<String, String> headers, MediaType mediaType, String content, byte[] bytes, File file, boolean isJson) {
        super(url, tag, params, headers);
        this.mediaType = mediaType;
        this.content = content;
        this.bytes = bytes;
        this.file = file;
        this.isJson = isJson;
    }

    /**
     * Leaves isJson false, so the body kind comes from params, content, bytes and file instead.
     */
    public UserCenterPostRequest(String url, String tag, Map<String, String> params, Map<String, String> headers, MediaType mediaType, String content, byte[] bytes, File file) {
        super(url, tag, params, headers);
        this.mediaType = mediaType;
        this.content = content;
        this.bytes = bytes;
        this.file = file;
    }
    /**
     * Entries whose key or value is null are skipped, and a null or empty map produces an empty
     * form body.
     */
    private void addParams(FormBody.Builder builder, Map<String, String> params) {
        if (builder == null) {
            throw new IllegalArgumentException("builder can not be null .");
        }
        if (params != null && !params.isEmpty()) {
            Set<Map.Entry<String, String>> entries = params.entrySet();
            for (Map.Entry<String, String> entry : entries) {
                if (entry.getKey() != null && entry.getValue() != null) {
                    builder.add(entry.getKey(), entry.getValue());
                }
            }
        }
    }
    @Override
    protected RequestBody buildRequestBody() {
        validateParams();
        RequestBody requestBody = null;
        switch (type) {
            case TYPE_PARAMS:
                FormBody.Builder formBuilder = new FormBody.Builder();
                addParams(formBuilder, mRequestParams);
                requestBody = formBuilder.build();
                break;
            case TYPE_STRING:
                // Falls back to plain text when no mediaType was given; the bytes and file cases
                // below fall back to an octet stream.
                requestBody = RequestBody.create(mediaType != null ? mediaType : MEDIA_TYPE_STRING, content);
                break;
            case TYPE_BYTES:
                requestBody = RequestBody.create(mediaType != null ? mediaType : MEDIA_TYPE_STREAM, bytes);
                break;
            case TYPE_FILE:
                requestBody = RequestBody.create(mediaType != null ? mediaType : MEDIA_TYPE_STREAM, file);
                break;
            case TYPE_MULTI_FILES:
                MultipartBody.Builder multiBuilder = new MultipartBody.Builder();
                multiBuilder.setType(MultipartBody.FORM);
                if (mRequestParams != null) {
                    Set<String> keys = mRequestParams.keySet();
                    for (String key : keys) {
                        // Every parameter becomes its own form part here, and the file is then
                        // added as a part named "uploadFile".
                        multiBuilder.addFormDataPart(key, mRequestParams.get(key));
                    }
                }
                multiBuilder.addFormDataPart("uploadFile", file.getName(), RequestBody.create(mediaType != null ? mediaType :
                        MEDIA_TYPE_STREAM, file));
                requestBody = multiBuilder.build();
                break;
            case TYPE_JSON:
                // Serializes the whole params map with fastjson, ignoring mediaType, content,
                // bytes and file.
                requestBody = RequestBody.create(MEDIA_TYPE_JSON,JSON.toJSONString(mRequestParams));
        }
        return requestBody;
    }

    /**
     * Later checks overwrite earlier ones, so the order of precedence is file, then bytes, then
     * content, then params. For example, content plus file gives TYPE_STRING and then TYPE_FILE,
     * while non-empty params plus file gives TYPE_MULTI_FILES.
     */
    protected void validateParams() {
        // JSON mode wins over every other input.
        if (isJson) {
            type = TYPE_JSON;
            return;
        }
        if (mRequestParams != null && !mRequestParams.isEmpty()) {
            type = TYPE_PARAMS;
        }
        if (!TextUtils.isEmpty(content)) {
            type = TYPE_STRING;
        }
        if (bytes != null) {
            type = TYPE_BYTES;
        }
        if (file != null) {
            // A file upgrades to multipart only when params alone were chosen, so a file together
            // with content or bytes is sent as a bare file body.
            if (type == TYPE_PARAMS && mRequestParams != null && !mRequestParams.isEmpty()) {
                type = TYPE_MULTI_FILES;
            } else {
                type = TYPE_FILE;
            }
        }
    }

    @Override
    protected Request buildRequest() {
        // A request with an empty URL is rejected before any builder work starts.
        if (TextUtils.isEmpty(mRequestUrl)) {
            throw new IllegalArgumentException("url can not be empty!");
        }
        Request.Builder builder = new Request.Builder();

        appendHeaders(builder, mRequestHeaders);

        // mRequestBody must already be set by buildRequestBody; prepareInvoked guarantees this by
        // calling it first.
        builder.url(mRequestUrl)
                .tag(mRequestTag)
                .post(mRequestBody);
        return builder.build();
    }

}
