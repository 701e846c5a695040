/*
 * Stores cookies from responses in a CookieCache as CookieWrappers. For each request it converts
 * them back to OkHttp cookies, drops the expired ones and returns those that match the URL. Its
 * public methods are synchronized on the jar, so saving, loading and clearing never interleave on
 * one instance.
 */
package com.rj.http.wrap;

import com.rj.http.cookie.CookieCache;
import com.rj.http.cookie.CookieWrapper;
import com.rj.http.cookie.InMemoryCookieCache;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;

public class WrapperCookieJar implements CookieJar {
    private CookieCache cookieCache;
    private CookieConverter converter;

    public WrapperCookieJar() {
        this.cookieCache = new InMemoryCookieCache();
        this.converter = new CookieConverter();
    }

    public WrapperCookieJar(CookieCache cookieCache) {
        this.cookieCache = cookieCache;
        this.converter = new CookieConverter();
    }

    @Override
    public synchronized void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
        cookieCache.addAll(converter.transform2WrapperList(cookies));
    }

    @Override
    public synchronized List<Cookie> loadForRequest(HttpUrl url) {
        List<Cookie> validCookies = new ArrayList<>();

        Iterator<CookieWrapper> it = cookieCache.iterator();
        while (it.hasNext()) {
            Cookie currentCookie = converter.toOkHttpCookie(it.next());

            // Expired cookies are removed from the cache as they are found, whatever URL was asked
            // for. A cookie whose expiresAt is 1000 ms before now is deleted here and never sent.
            if (isExpired(currentCookie)) {
                it.remove();
            } else if (currentCookie.matches(url)) {
                validCookies.add(currentCookie);
            }
        }

        return validCookies;
    }

    private boolean isExpired(Cookie cookie) {
        return cookie.expiresAt() < System.currentTimeMillis();
    }

    public synchronized void clearCookies() {
        cookieCache.clear();
    }

}
