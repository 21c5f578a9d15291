/*
 * Appends each param as an encoded query parameter to the base URL and adds the headers and the
 * tag.
 */
package com.zendevan.library1.network.request;

import java.util.Map;

import okhttp3.HttpUrl;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * A GET request with the params in the query.
 */
public class UserCenterGetRequest extends UserCenterRequest {

    public UserCenterGetRequest(String url, String tag, Map<String, String> params, Map<String, String> headers) {
        super(url, tag, params, headers);
    }

    @Override
    protected RequestBody buildRequestBody() {
        // A GET sends no body, so none is built.
        return null;
    }

    @Override
    protected Request buildRequest() {
        // HttpUrl.get throws IllegalArgumentException for a URL that is not well-formed http or
        // https.
        HttpUrl.Builder url = HttpUrl.get(mRequestUrl).newBuilder();
        if (mRequestParams != null) {
            for (Map.Entry<String, String> entry : mRequestParams.entrySet()) {
                url.addQueryParameter(entry.getKey(), entry.getValue());
            }
        }
        Request.Builder builder = new Request.Builder();
        appendHeaders(builder, mRequestHeaders);
        // The tag set here is the one that OKHttpClientManager.cancelTag matches against.
        return builder.url(url.build()).tag(mRequestTag).get().build();
    }
}
