package com.lib.http.bean;

/**
 * 响应对象。
 *
 */
public class AbsPageListResponse<P extends PageListBean<?>> extends Response<P> {
}
