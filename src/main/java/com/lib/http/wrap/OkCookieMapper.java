/*
 * Copies cookie fields between OkHttp's Cookie and CookieWrapperImpl in both directions. Name,
 * value, domain, path and expiry are copied, and the httpOnly and secure flags are set only when
 * true. The hostOnly and persistent flags are not copied. The list methods map each element in
 * order and turn a null list into an empty one.
 */
package com.lib.http.wrap;

import com.lib.http.cookie.CookieMapper;
import com.lib.http.cookie.CookieWrapper;
import com.lib.http.cookie.CookieWrapperImpl;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Cookie;

public class OkCookieMapper implements CookieMapper<Cookie> {

    @Override
    public Cookie transform(CookieWrapper cookieW) {
        // For a null wrapper no fields are copied, and the result depends on what the builder
        // produces from its defaults.
        Cookie.Builder builder = new Cookie.Builder();
        if (cookieW != null) {
            // OkHttp's Cookie.Builder.domain() builds a cookie that is not host-only, whatever the
            // wrapper's hostOnly value is.
            builder.name(cookieW.name())
                    .value(cookieW.value())
                    .domain(cookieW.domain())
                    .path(cookieW.path())
                    .expiresAt(cookieW.expiresAt());
            if (cookieW.httpOnly()) builder.httpOnly();
            if (cookieW.secure()) builder.secure();
        }
        return builder.build();
    }

    @Override
    public CookieWrapper transform2Wrapper(Cookie cookie) {
        // Mirrors transform: for a null cookie no fields are set before build().
        CookieWrapperImpl.CookieWrapperBuilder cookieBuilder = new CookieWrapperImpl.CookieWrapperBuilder();
        if (cookie != null) {
            cookieBuilder.name(cookie.name())
                    .value(cookie.value())
                    .domain(cookie.domain())
                    .path(cookie.path())
                    .expiresAt(cookie.expiresAt());
            if (cookie.httpOnly()) cookieBuilder.httpOnly();
            if (cookie.secure()) cookieBuilder.secure();
        }
        return cookieBuilder.build();
    }

    @Override
    public List<CookieWrapper> transform2WrapperList(List<Cookie> cookies) {
        // Null elements in the list are still passed to transform2Wrapper and so still produce an
        // entry.
        List<CookieWrapper> cookiesW = new ArrayList<>();
        if (cookies != null) {
            for (Cookie cookie : cookies) {
                cookiesW.add(this.transform2Wrapper(cookie));
            }
        }
        return cookiesW;
    }

    @Override
    public List<Cookie> transformList(List<CookieWrapper> cookies) {
        List<Cookie> okCookies = new ArrayList<>();
        if (cookies != null) {
            for (CookieWrapper wrapper : cookies) {
                okCookies.add(this.transform(wrapper));
            }
        }
        return okCookies;
    }
}
