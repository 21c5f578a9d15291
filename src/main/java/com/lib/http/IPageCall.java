/*
 * Paging operations for a call returning a Response subtype. Each is offered both as a blocking
 * method that throws IO or conversion errors and as a Callback form.
 */
package com.lib.http;

import com.lib.http.bean.Response;
import com.lib.http.exception.ConvertException;

import java.io.IOException;

public interface IPageCall<T extends Response> {

    T next() throws IOException, ConvertException;

    void next(Callback<T> callback);

    T seek(int page, String contextData) throws IOException, ConvertException;

    void seek(int page, String contextData, Callback<T> callback);

    int currentPage();

    int pendingPage();

    void nextEnqueue();
}
