/*
 * Adapts an OkHttp response body and its headers to the library's ResponseBody interface: stream,
 * text and close calls go straight to the OkHttp body, while headers() builds a new
 * ResponseHeaders from the stored OkHttp Headers on every call.
 */
package com.lib.http.wrap;

import com.lib.http.ResponseBody;

import java.io.IOException;
import java.io.InputStream;

import okhttp3.Headers;

public class ResponseBodyWrapper implements ResponseBody {
    private final okhttp3.ResponseBody body;

    private final Headers headers;

    public ResponseBodyWrapper(okhttp3.ResponseBody body, Headers headers) {
        this.body = body;
        this.headers = headers;
    }

    @Override
    public InputStream byteStream() {
        return body.byteStream();
    }

    @Override
    public void close() {
        body.close();
    }

    @Override
    public ResponseHeaders headers() {
        return new ResponseHeaders(headers);
    }

    @Override
    public String string() throws IOException {
        return body.string();
    }
}
