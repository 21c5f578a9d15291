/*
 * Gives SpecialResponse results the same paging behaviour as PageCall. The page number and context
 * string are read from each converted response's page bean and sent back through appendParams on
 * the next request. Unlike PageCall it implements no paging interface, names its blocking next
 * step fetchNextPage, and its blocking seekPage discards the result.
 */
package com.lib.http;

import androidx.annotation.NonNull;

import com.lib.http.bean.PageBean;
import com.lib.http.bean.SpecialBean;
import com.lib.http.bean.SpecialResponse;
import com.lib.http.exception.ConvertException;

import java.io.IOException;
import java.util.Map;

public class SpecialCall<T, B, TO> extends ProxyCall<SpecialResponse<T, B, TO>> {
    private String contextData;
    private int nowPage;
    private int pendingPageNum;
    private Callback<SpecialResponse<T, B, TO>> callback;

    private void preparePage() {
        pendingPageNum = nowPage + 1;
    }

    private void setPage(int page) {
        pendingPageNum = page;
    }

    @Override
    protected void appendParams(Map<String, String> params) {
        super.appendParams(params);
        // No page fields are sent until a page is pending. For example, a response with nowPage 4
        // makes fetchNextPage send page=5.
        if (pendingPageNum > 0) {
            params.put("page", pendingPageNum + "");
            params.put("contextData", contextData);
        }
    }

    @Override
    protected SpecialResponse<T, B, TO> convertBody(ResponseBody body) throws ConvertException {
        SpecialResponse<T, B, TO> specialResponse = super.convertBody(body);
        // Page info is read only when both the data and its page bean are present; otherwise the
        // earlier nowPage and contextData stay.
        SpecialBean<T, B, TO> data = (SpecialBean<T, B, TO>) specialResponse.getData();
        if (data != null) {
            PageBean pageBean = data.getPage();
            if (pageBean != null) {
                nowPage = pageBean.getNowPage();
                contextData = pageBean.getContextData();
            }
        }
        return specialResponse;
    }

    public SpecialResponse<T, B, TO> fetchNextPage() throws IOException, ConvertException {
        preparePage();
        return super.execute();
    }

    public void setContextData(String contextData) {
        this.contextData = contextData;
    }

    public void seekPage(int page, String contextData) throws IOException, ConvertException {
        setPage(page);
        setContextData(contextData);
        // The response is dropped, so only nowPage and contextData, updated inside convertBody,
        // reflect it.
        execute();
    }

    public int currentPage() {
        return Math.max(nowPage, 1);
    }

    @Override
    public void enqueue(@NonNull Callback<SpecialResponse<T, B, TO>> callback) {
        // Stored so nextEnqueue can reuse it. next() bypasses this and leaves the stored callback
        // as it is.
        this.callback = callback;
        super.enqueue(callback);
    }

    public void next(Callback<SpecialResponse<T, B, TO>> callback) {
        preparePage();
        super.enqueue(callback);
    }

    public void nextEnqueue() {
        if (callback != null) {
            next(callback);
        }
    }

    public int pendingPage() {
        return Math.max(pendingPageNum, 1);
    }

    public void seek(int page, String contextData, Callback<SpecialResponse<T, B, TO>> callback) {
        setPage(page);
        setContextData(contextData);
        // Goes through this class's enqueue, so the given callback also becomes the one
        // nextEnqueue reuses.
        enqueue(callback);
    }
}
