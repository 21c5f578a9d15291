/*
 * Read-only view of a cookie's attributes, which lets the cache store cookies without depending on
 * an HTTP library's cookie type.
 */
package com.lib.http.cookie;

public interface CookieWrapper {
    /**
     * 域
     */
    String domain();

    /**
     * 过期时间
     */
    long expiresAt();

    boolean hostOnly();

    boolean httpOnly();

    /**
     * 名称（key）
     */
    String name();

    /**
     * 路径
     */
    String path();

    /**
     * 是否持久化
     */
    boolean persistent();

    /**
     * 是否安全协议
     */
    boolean secure();

    /**
     * 值
     */
    String value();
}
