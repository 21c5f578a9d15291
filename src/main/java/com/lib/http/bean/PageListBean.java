/*
 * Holder for one page of results: the paging details as a PageBean together with that page's
 * items.
 */
package com.lib.http.bean;

import java.util.List;

/**
 * 分页数据：分页信息和本页的列表
 */
public class PageListBean<T> {
    private PageBean page;
    private List<T> list;

    public PageBean getPage() {
        return page;
    }

    public List<T> getList() {
        return list;
    }
}
