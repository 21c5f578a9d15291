package com.zendevan.common;

import android.text.TextUtils;

/**
 * The sign-in cookie "i" as the server sends it and as the host keeps it.
 */
public class CookieUtils {
    /**
     * The name=value part of a Set-Cookie style text ("i=abc; path=/" gives "i=abc").
     */
    public static String processCookie(String cookie) {
        if (TextUtils.isEmpty(cookie)) {
            return "";
        }
        return cookie.split(";")[0].trim();
    }

    /**
     * Only trims. Unlike processCookie, attributes after ";" stay, and null gives "".
     */
    public static String formatCookie(String cookie) {
        return cookie == null ? "" : cookie.trim();
    }
}
