package com.rj.http.cookie;

/**
 * A cookie apart from any HTTP library.
 */
public interface CookieWrapper {
    String name();

    String value();

    String domain();

    String path();

    /**
     * CookieWrapperBuilder puts Long.MAX_VALUE here when no expiry is set.
     */
    long expiresAt();

    boolean httpOnly();

    boolean secure();
}
