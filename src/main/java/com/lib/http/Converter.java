package com.lib.http;

import com.lib.http.exception.ConvertException;

import java.lang.reflect.Type;

/**
 * 转换器接口
 */
public interface Converter {
    /**
     * 转换
     *
     * @param body json
     * @param type type
     * @param <T>  对象类型
     * @return T
     */
    <T> T convert(ResponseBody body, Type type) throws ConvertException;
}
