/*
 * Immutable cookie value object: CookieWrapperBuilder collects the attributes, and build copies
 * them into final fields that the CookieWrapper getters return as they are. Anything left unset
 * keeps its default: path "/", expiry Long.MAX_VALUE and every flag false.
 */
package com.lib.http.cookie;

/**
 * Plain CookieWrapper, built with CookieWrapperBuilder.
 */
public class CookieWrapperImpl implements CookieWrapper {
    private final String name;
    private final String value;
    private final String domain;
    private final String path;
    private final long expiresAt;
    private final boolean hostOnly;
    private final boolean httpOnly;
    private final boolean persistent;
    private final boolean secure;

    /**
     * Copies the builder's current values, so changing the builder later does not affect a cookie
     * already built.
     */
    private CookieWrapperImpl(CookieWrapperBuilder builder) {
        name = builder.name;
        value = builder.value;
        domain = builder.domain;
        path = builder.path;
        expiresAt = builder.expiresAt;
        hostOnly = builder.hostOnly;
        httpOnly = builder.httpOnly;
        persistent = builder.persistent;
        secure = builder.secure;
    }

    @Override
    public String domain() {
        return domain;
    }

    @Override
    public long expiresAt() {
        return expiresAt;
    }

    @Override
    public boolean hostOnly() {
        return hostOnly;
    }

    @Override
    public boolean httpOnly() {
        return httpOnly;
    }

    @Override
    public String name() {
        return name;
    }

    @Override
    public String path() {
        return path;
    }

    @Override
    public boolean persistent() {
        return persistent;
    }

    @Override
    public boolean secure() {
        return secure;
    }

    @Override
    public String value() {
        return value;
    }

    public static final class CookieWrapperBuilder {
        private String name;
        private String value;
        private String domain;
        private String path = "/";
        /**
         * Long.MAX_VALUE stands for no expiry; such a cookie stays non-persistent unless expiresAt
         * is called.
         */
        private long expiresAt = Long.MAX_VALUE;
        /**
         * The builder has no method for hostOnly, so every built cookie reports false.
         */
        private boolean hostOnly;
        private boolean httpOnly;
        /**
         * Set only as a side effect of expiresAt; there is no separate setter.
         */
        private boolean persistent;
        private boolean secure;

        public CookieWrapperBuilder name(String name) {
            this.name = name;
            return this;
        }

        public CookieWrapperBuilder value(String value) {
            this.value = value;
            return this;
        }

        public CookieWrapperBuilder domain(String domain) {
            this.domain = domain;
            return this;
        }

        public CookieWrapperBuilder path(String path) {
            this.path = path;
            return this;
        }

        /**
         * A cookie with an expiry outlives the session.
         */
        public CookieWrapperBuilder expiresAt(long expiresAt) {
            // Any call marks the cookie persistent, even one passing Long.MAX_VALUE; only leaving
            // it uncalled keeps a session cookie.
            this.expiresAt = expiresAt;
            this.persistent = true;
            return this;
        }

        public CookieWrapperBuilder httpOnly() {
            this.httpOnly = true;
            return this;
        }

        public CookieWrapperBuilder secure() {
            this.secure = true;
            return this;
        }

        /**
         * Each call makes a new cookie from the current values, so one builder can produce several
         * cookies.
         */
        public CookieWrapperImpl build() {
            return new CookieWrapperImpl(this);
        }
    }
}
