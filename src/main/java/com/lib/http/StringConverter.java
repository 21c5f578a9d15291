/*
 * Returns the response body as plain text, ignoring the requested type, and reports a failed read
 * as a ConvertException.
 */
package com.lib.http;

import com.lib.http.exception.ConvertException;

import java.io.IOException;
import java.lang.reflect.Type;

/**
 * 响应数据按字符串的方式返回
 */

public class StringConverter implements Converter {

    @Override
    public String convert(ResponseBody body, Type responseType) throws ConvertException {
        try {
            return body.string();
        }catch (IOException e){
            throw new ConvertException(e);
        }
    }
}
