package com.lib.http.bean;

/**
 * 响应对象。
 *
 */
public class ListResponse<T> extends Response<ListBean<T>> {
}
