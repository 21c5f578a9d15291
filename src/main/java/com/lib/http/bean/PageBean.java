/*
 * Server-side paging state, filled through setters and read through getters. hasMore() decides
 * whether another page exists in one of two ways, picked by pageType: page counting when pageType
 * is 0, otherwise the server's hasNext flag. Only the setters for dataCount, nowPage, pageCount
 * and pageSize return this for chaining.
 */
package com.lib.http.bean;

/**
 * 服务器分页对象
 *
 */
public class PageBean {


    private int pageCount;
    private String contextData;
    private int pageSize;
    private int nowPage;
    private int dataCount;
    private int hasNext;
    private int pageType;


    public String getContextData() {
        return contextData;
    }

    public int getDataCount() {
        return dataCount;
    }

    public int getHasNext() {
        return hasNext;
    }

    public int getNowPage() {
        return nowPage;
    }

    public int getPageCount() {
        return pageCount;
    }

    public int getPageSize() {
        return pageSize;
    }

    public int getPageType() {
        return pageType;
    }

    /**
     * With pageType 0, nowPage 2 and pageCount 3 this gives 2 < 3, so true; on page 3 of 3 it
     * gives false. With any other pageType only hasNext == 1 counts, and nowPage and pageCount are
     * ignored.
     */
    public boolean hasMore() {
        if (useNomalPage()) {
            return nowPage < pageCount;
        } else {
            return hasNext == 1;
        }
    }

    public void setContextData(String contextData) {
        this.contextData = contextData;
    }

    public PageBean setDataCount(int dataCount) {
        this.dataCount = dataCount;
        return this;
    }

    public void setHasNext(int hasNext) {
        this.hasNext = hasNext;
    }

    public PageBean setNowPage(int nowPage) {
        this.nowPage = nowPage;
        return this;
    }

    public PageBean setPageCount(int pageCount) {
        this.pageCount = pageCount;
        return this;
    }

    public PageBean setPageSize(int pageSize) {
        this.pageSize = pageSize;
        return this;
    }


    public void setPageType(int pageType) {
        this.pageType = pageType;
    }

    /**
     * True only for pageType 0, which is also the default of an unset int field.
     */
    public boolean useNomalPage() {
        return this.pageType==0;
    }


}
