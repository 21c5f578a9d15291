/*
 * In-memory CookieCache that keeps one entry per cookie identity, as defined by CookieKey. New
 * cookies overwrite stored ones with the same identity. Iteration hands back the wrapped cookies
 * and supports removal.
 */
package com.lib.http.cookie;

import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * 存放到 HashSet
 *
 */
public class HashCookieCache implements CookieCache {

    private Set<CookieKey> cookies = new HashSet<>();

    /**
     * HashSet.addAll keeps an element that is already present and equal. The equal old keys are
     * removed first so that the new values and expiry times replace them.
     */
    private void refreshAll(Collection<CookieKey> newCookies) {
        cookies.removeAll(newCookies);
        cookies.addAll(newCookies);
    }

    @Override
    public void addAll(Collection<CookieWrapper> newCookies) {
        refreshAll(CookieKey.wrapAll(newCookies));
    }

    @Override
    public void clear() {
        cookies.clear();
    }

    @Override
    public Iterator<CookieWrapper> iterator() {
        return new CookieIterator();
    }

    /**
     * Passes remove() through to the set's iterator, so CookieJarImpl can drop expired cookies
     * while it iterates.
     */
    private class CookieIterator implements Iterator<CookieWrapper> {
        private Iterator<CookieKey> iterator = HashCookieCache.this.cookies.iterator();

        public boolean hasNext() {
            return iterator.hasNext();
        }

        public CookieWrapper next() {
            return iterator.next().getWrapper();
        }

        public void remove() {
            iterator.remove();
        }
    }

}
