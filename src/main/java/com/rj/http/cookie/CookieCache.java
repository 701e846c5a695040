package com.rj.http.cookie;

import java.util.Collection;

/**
 * Where the cookie jar keeps its cookies; the iterator may remove.
 */
public interface CookieCache extends Iterable<CookieWrapper> {
    /**
     * Which new cookie replaces an old one is left to the implementation.
     */
    void addAll(Collection<CookieWrapper> cookies);

    void clear();
}
