package com.lib.http.cookie;

import java.util.Collection;

/**
 * Cookie 缓存。
 *
 */
public interface CookieCache extends Iterable<CookieWrapper> {
    /**
     * 添加
     */
    void addAll(Collection<CookieWrapper> cookies);

    /**
     * 清空
     */
    void clear();
}
