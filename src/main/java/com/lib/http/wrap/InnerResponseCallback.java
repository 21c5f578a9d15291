package com.lib.http.wrap;

import com.lib.http.ResponseBody;

/**
 * 服务端响应数据回调。
 *
 */
public interface InnerResponseCallback {
    /**
     * 错误返回
     */
    void onFailure(final Throwable exception);

    /**
     * 服务端响应
     *
     * @param body 服务端返回的数据
     */
    void onResponse(ResponseBody body);


}
