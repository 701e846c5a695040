/*
 * Converts cookies in both directions between the app's CookieWrapper and OkHttp's Cookie. Name,
 * value, domain, path, expiry and the httpOnly and secure flags are copied one field at a time.
 * The list methods build a new ArrayList and convert each element with the single-cookie methods.
 * WrapperCookieJar uses both directions: to store cookies from responses, and to rebuild them for
 * requests.
 */
package com.rj.http.wrap;

import com.rj.http.cookie.CookieMapper;
import com.rj.http.cookie.CookieWrapper;
import com.rj.http.cookie.impl.CookieWrapperBuilder;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Cookie;

public class CookieConverter implements CookieMapper {

    @Override
    public Object transform(CookieWrapper cookie) {
        return toOkHttpCookie(cookie);
    }

    @Override
    public CookieWrapper transform2Wrapper(Object cookie) {
        return toCookieWrapper((Cookie) cookie);
    }

    public Cookie toOkHttpCookie(CookieWrapper cookie) {
        Cookie.Builder builder = new Cookie.Builder();
        if (cookie != null) {
            builder
                .name(cookie.name())
                .value(cookie.value())
                .domain(cookie.domain())
                .path(cookie.path())
                .expiresAt(cookie.expiresAt());

            // OkHttp's builder has no boolean setter for these flags, so they are switched on only
            // when true and otherwise stay off.
            if (cookie.httpOnly()) {
                builder.httpOnly();
            }

            if (cookie.secure()) {
                builder.secure();
            }
        }
        return builder.build();
    }

    @Override
    public List transformList(List cookieList) {
        List list = new ArrayList();
        if (cookieList != null) {
            // The raw list is cast without a check, so every element must be a CookieWrapper or
            // the loop throws ClassCastException. A null list gives an empty list.
            for (CookieWrapper cookie : (List<CookieWrapper>) cookieList) {
                list.add(toOkHttpCookie(cookie));
            }
        }
        return list;
    }

    public CookieWrapper toCookieWrapper(Cookie cookie) {
        CookieWrapperBuilder builder = new CookieWrapperBuilder();
        if (cookie != null) {
            builder.name(cookie.name())
                    .value(cookie.value())
                    .domain(cookie.domain())
                    .path(cookie.path())
                    .expiresAt(cookie.expiresAt());

            if (cookie.httpOnly())
                builder.httpOnly();

            if (cookie.secure())
                builder.secure();
        }

        return builder.build();
    }

    @Override
    public List transform2WrapperList(List cookieList) {
        List list = new ArrayList();

        if (cookieList != null) {
            // Elements must be OkHttp Cookie instances; a null list gives an empty result.
            for(Cookie cookie: (List<Cookie>) cookieList) {
                list.add(toCookieWrapper(cookie));
            }
        }
        return list;
    }
}
