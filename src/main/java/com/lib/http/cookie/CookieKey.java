/*
 * Wraps a CookieWrapper so that a hash set treats two cookies as the same entry by their identity
 * fields only. Value and expiry are not compared, so a new cookie with the same identity counts as
 * equal to the stored one. HashCookieCache relies on this to replace old entries.
 */
package com.lib.http.cookie;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * 以 name、domain、path、secure、hostOnly 判断是否为同一 Cookie，用于缓存去重
 */
class CookieKey {
    private CookieWrapper wrapper;

    CookieKey(CookieWrapper c) {
        this.wrapper = c;
    }

    /**
     * Wraps each cookie in the same order. The returned list can hold several keys that are equal
     * to each other.
     */
    static List<CookieKey> wrapAll(Collection<CookieWrapper> cookies) {
        List<CookieKey> keys = new ArrayList<>(cookies.size());
        for (CookieWrapper cookie : cookies) {
            keys.add(new CookieKey(cookie));
        }
        return keys;
    }

    CookieWrapper getWrapper() {
        return wrapper;
    }

    @Override
    public boolean equals(Object other) {
        if (!(other instanceof CookieKey)) return false;
        CookieKey that = (CookieKey) other;
        // name, domain and path are dereferenced directly, so both wrappers must return non-null
        // values for them.
        return that.wrapper.name().equals(this.wrapper.name())
                && that.wrapper.domain().equals(this.wrapper.domain())
                && that.wrapper.path().equals(this.wrapper.path())
                && that.wrapper.secure() == this.wrapper.secure()
                && that.wrapper.hostOnly() == this.wrapper.hostOnly();
    }

    @Override
    public int hashCode() {
        // Uses the same five fields as equals, so keys that are equal always get the same hash.
        int hashCode = 17;
        hashCode = 31 * hashCode + wrapper.name().hashCode();
        hashCode = 31 * hashCode + wrapper.domain().hashCode();
        hashCode = 31 * hashCode + wrapper.path().hashCode();
        hashCode = 31 * hashCode + (wrapper.secure() ? 0 : 1);
        hashCode = 31 * hashCode + (wrapper.hostOnly() ? 0 : 1);
        return hashCode;
    }
}
