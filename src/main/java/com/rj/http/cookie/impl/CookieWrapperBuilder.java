package com.rj.http.cookie.impl;

import com.rj.http.cookie.CookieWrapper;

/**
 * Unset name, value and domain stay null; path defaults to "/" and expiry to Long.MAX_VALUE.
 */
public class CookieWrapperBuilder {
    private String name;
    private String value;
    private String domain;
    private String path = "/";
    private long expiresAt = Long.MAX_VALUE;
    private boolean httpOnly;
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

    public CookieWrapperBuilder expiresAt(long expiresAt) {
        this.expiresAt = expiresAt;
        return this;
    }

    /**
     * Flags can only be turned on; a builder never clears them.
     */
    public CookieWrapperBuilder httpOnly() {
        this.httpOnly = true;
        return this;
    }

    public CookieWrapperBuilder secure() {
        this.secure = true;
        return this;
    }

    public CookieWrapper build() {
        // Values are copied, so later builder calls do not change a cookie already built.
        final String name = this.name, value = this.value, domain = this.domain, path = this.path;
        final long expiresAt = this.expiresAt;
        final boolean httpOnly = this.httpOnly, secure = this.secure;
        return new CookieWrapper() {
            public String name() { return name; }
            public String value() { return value; }
            public String domain() { return domain; }
            public String path() { return path; }
            public long expiresAt() { return expiresAt; }
            public boolean httpOnly() { return httpOnly; }
            public boolean secure() { return secure; }
        };
    }
}
