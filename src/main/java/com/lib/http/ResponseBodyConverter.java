/*
 * Converter that hands back the raw response body unchanged, whatever type is requested.
 */
package com.lib.http;

/**
 * 响应数据原样返回
 */
public class ResponseBodyConverter implements Converter {
    @SuppressWarnings("unchecked")
    @Override
    public ResponseBody convert(ResponseBody body, java.lang.reflect.Type type) {
        return body;
    }
}
