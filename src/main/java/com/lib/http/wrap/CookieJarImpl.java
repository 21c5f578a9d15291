/*
 * OkHttp CookieJar that keeps cookies in a CookieCache as CookieWrapper objects and converts them
 * with OkCookieMapper in both directions. Saving adds every cookie OkHttp hands over. Loading
 * drops expired cookies from the cache and returns those that match the request URL. Every cache
 * access runs under this jar's lock.
 */
package com.lib.http.wrap;

import com.lib.http.cookie.CookieCache;
import com.lib.http.cookie.CookieWrapper;
import com.lib.http.cookie.HashCookieCache;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;

public class CookieJarImpl implements CookieJar {

    private CookieCache cookieCache;
    private OkCookieMapper cookieMapper;

    public CookieJarImpl() {
        this.cookieCache = new HashCookieCache();
        this.cookieMapper = new OkCookieMapper();
    }

    public CookieJarImpl(CookieCache cookieCache) {
        this.cookieCache = cookieCache;
        this.cookieMapper = new OkCookieMapper();
    }

    /**
     * Compares the expiry time in epoch milliseconds with the current wall-clock time.
     */
    private boolean isExpired(Cookie cookie) {
        return cookie.expiresAt() < System.currentTimeMillis();
    }

    public synchronized void clearCookies() {
        cookieCache.clear();
    }

    @Override
    public synchronized List<Cookie> loadForRequest(HttpUrl url) {
        List<Cookie> validCookies = new ArrayList<Cookie>();
        for (Iterator<CookieWrapper> it = cookieCache.iterator(); it.hasNext(); ) {
            CookieWrapper cookieW = it.next();
            Cookie currentCookie = cookieMapper.transform(cookieW);
            if (isExpired(currentCookie)) {
                it.remove();
            } else if (currentCookie.matches(url)) {
                validCookies.add(currentCookie);
            }
        }
        return validCookies;
    }

    @Override
    public synchronized void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
        // The url argument is not used. Cookies are stored as OkHttp delivers them, and cookies
        // with the same identity replace older ones.
        cookieCache.addAll(cookieMapper.transform2WrapperList(cookies));
    }
}
