/*
 * Abstracts a server response: its text, headers, raw byte stream, and a close method to release
 * it.
 */
package com.lib.http;

import com.lib.http.wrap.ResponseHeaders;

import java.io.IOException;
import java.io.InputStream;

/**
 * 网络的响应：数据结构、响应头、内容等
 */

public interface ResponseBody {

    String string() throws IOException;

    ResponseHeaders headers();

    InputStream byteStream();

    void close();
}
