package com.lib.http.bean;

/**
 * 响应对象。
 *
 */
public class PageListResponse<T> extends Response<PageListBean<T>> {
}
