/*
 * Converts cookies between a library-specific type T and CookieWrapper, singly and as lists.
 */
package com.lib.http.cookie;

import java.util.List;

/**
 * Cookie 映射。
 *
 */
public interface CookieMapper<T> {

    T transform(CookieWrapper cookieW);

    CookieWrapper transform2Wrapper(T cookie);

    List<CookieWrapper> transform2WrapperList(List<T> cookies);

    List<T> transformList(List<CookieWrapper> cookies);
}
