/*
 * Adds page tracking to a ProxyCall whose responses carry a page block. Each converted response
 * updates the stored page block, loaded page and context data. next sets the requested page to the
 * loaded page plus one, and seek sets it directly. appendParams sends page and contextData only
 * once a page has been requested. The callback given to enqueue is kept so nextEnqueue can fetch
 * the following page with it.
 */
package com.lib.http;

import androidx.annotation.NonNull;

import com.lib.http.bean.AbsPageListResponse;
import com.lib.http.bean.PageBean;
import com.lib.http.bean.PageListBean;
import com.lib.http.exception.ConvertException;

import java.io.IOException;
import java.util.Map;

public class AbsPageCall<P extends PageListBean<?>> extends ProxyCall<AbsPageListResponse<P>> implements IPageCall<AbsPageListResponse<P>> {

    /**
     * Page block from the last response that had one; null until then, so hasMore is false before
     * any load.
     */
    private PageBean pageBean;
    /**
     * Sent with each paged request and replaced by the context data of every page block received.
     */
    private String contextData;
    /**
     * Set by enqueue, and by seek with a callback (it calls enqueue), but not by next(callback),
     * which goes straight to super.enqueue; nextEnqueue reuses it.
     */
    private Callback<AbsPageListResponse<P>> callback;
    /**
     * 下次请求的页码
     */
    private int requestPage;
    /**
     * 已请求到数据的页码
     */
    private int loadedPage;

    public boolean hasMore() {
        return null != pageBean && pageBean.hasMore();
    }

    @Override
    public AbsPageListResponse<P> next() throws IOException, ConvertException {
        advancePage();
        return super.execute();
    }

    @Override
    public AbsPageListResponse<P> seek(int page, String contextData) throws IOException, ConvertException {
        setPage(page);
        setContextData(contextData);
        return execute();
    }

    public void setContextData(String contextData) {
        this.contextData = contextData;
    }

    @Override
    public int currentPage() {
        return Math.max(loadedPage, 1);
    }

    @Override
    protected void appendParams(Map<String, String> params) {
        super.appendParams(params);
        // requestPage stays zero until next or seek runs, so a first plain call sends no paging
        // params; e.g. after a reply with nowPage 2, next sends page=3.
        if (requestPage > 0) {
            params.put("page", "" + requestPage);
            params.put("contextData", contextData);
        }
    }

    @Override
    protected AbsPageListResponse<P> convertBody(ResponseBody body) throws ConvertException {
        AbsPageListResponse<P> response = super.convertBody(body);
        P data = response.getData();
        if (data != null) {
            PageBean page = data.getPage();
            if (page != null) {
                pageBean = page;
                loadedPage = page.getNowPage();
                contextData = page.getContextData();
            }
        }
        return response;
    }

    @Override
    public void enqueue(@NonNull Callback<AbsPageListResponse<P>> callback) {
        this.callback = callback;
        super.enqueue(callback);
    }

    @Override
    public void nextEnqueue() {
        if (callback != null) {
            next(callback);
        }
    }

    @Override
    public int pendingPage() {
        return Math.max(requestPage, 1);
    }

    @Override
    public void next(Callback<AbsPageListResponse<P>> callback) {
        advancePage();
        super.enqueue(callback);
    }

    private void advancePage() {
        requestPage = loadedPage + 1;
    }

    @Override
    public void seek(int page, String contextData, Callback<AbsPageListResponse<P>> callback) {
        setPage(page);
        setContextData(contextData);
        enqueue(callback);
    }

    private void setPage(int page) {
        requestPage = page;
    }

}
