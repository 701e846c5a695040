package com.rj.http.cookie;

import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Cookies for the life of the process; a cookie with the same name, domain and path replaces the
 * one before it.
 */
public class InMemoryCookieCache implements CookieCache {
    private final Map<String, CookieWrapper> cookies = new LinkedHashMap<>();

    @Override
    public void addAll(Collection<CookieWrapper> newCookies) {
        for (CookieWrapper cookie : newCookies) {
            // The same name, domain and path give one key, e.g. "a;b;/", so the later cookie wins.
            String key = cookie.name() + ";" + cookie.domain() + ";" + cookie.path();
            // Removing first moves the replacement to the end; put alone would keep the old
            // position.
            cookies.remove(key);
            cookies.put(key, cookie);
        }
    }

    @Override
    public void clear() {
        cookies.clear();
    }

    @Override
    public Iterator<CookieWrapper> iterator() {
        // Backed by the map, so the iterator's remove deletes the cookie.
        return cookies.values().iterator();
    }
}
