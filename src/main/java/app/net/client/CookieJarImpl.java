/*
 * Bridges OkHttp's cookie hooks to an in-memory CookieStore. saveFromResponse validates and
 * normalizes each response cookie into a CookieImpl and swaps it into the store's key set.
 * loadForRequest rebuilds OkHttp cookies from that set, prunes expired entries as it goes and
 * returns those that match the URL. Both methods synchronize on the jar, so a save never
 * interleaves with a load's iteration and removal.
 */
package app.net.client;

import app.net.cookie.CookieCollection;
import app.net.cookie.CookieImpl;
import app.net.cookie.CookieKey;
import app.net.cookie.CookieStore;
import app.net.cookie.StoredCookie;

import java.net.IDN;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;

public class CookieJarImpl implements CookieJar {
    /**
     * This field must hold a CookieStore at runtime, because saveFromResponse casts it to reach
     * the backing key set.
     */
    public CookieCollection cookieStore = new CookieStore();
    public CookieSync sync = new CookieSync();

    /**
     * Visits each stored cookie once and rebuilds it as an OkHttp Cookie. A cookie whose expiry is
     * earlier than now is removed from the store; any other cookie is returned only when OkHttp's
     * domain, path and secure matching accepts the URL. An empty store gives an empty list.
     */
    @Override
    public synchronized List<Cookie> loadForRequest(final HttpUrl url) {
        List<Cookie> cookies = new ArrayList<>();

        for (Iterator<StoredCookie> it = cookieStore.iterator(); it.hasNext();) {
            StoredCookie next = it.next();
            Cookie.Builder builder = new Cookie.Builder();
            if (next != null) {
                builder.name(next.name()).value(next.value()).domain(next.domain()).path(next.path()).expiresAt(next.expiresAt());
                if (next.isHttpOnly()) {
                    builder.httpOnly();
                }
                if (next.isSecure()) {
                    builder.secure();
                }
            }
            Cookie cookie = builder.build();
            long now = System.currentTimeMillis();

            // A cookie saved with a non-positive expiry holds Long.MIN_VALUE, so it always lands
            // here and is dropped on the first load after saving.
            if (cookie.expiresAt() < now) {
                // Removes through CookieIterator, which deletes the key from the backing HashSet
                // without breaking this iteration.
                it.remove();
            } else if (cookie.matches(url)) {
                cookies.add(cookie);
            }
        }
        return cookies;
    }

    /**
     * The whole list is converted before the store is touched, so one invalid cookie throws and
     * leaves the store unchanged for that response. A null list stores nothing.
     */
    @Override
    public synchronized void saveFromResponse(final HttpUrl url, final List<Cookie> cookies) {
        CookieCollection store = cookieStore;
        List<StoredCookie> converted = new ArrayList<>();
        if (cookies != null) {
            for (Cookie cookie : cookies) {
                CookieImpl.Builder builder = new CookieImpl.Builder();
                if (cookie != null) {
                    String name = cookie.name();
                    if (name == null) {
                        throw new NullPointerException("name == null");
                    }
                    if (!name.trim().equals(name)) {
                        throw new IllegalArgumentException("name is not trimmed");
                    }
                    builder.name = name;
                    String value = cookie.value();
                    if (value == null) {
                        throw new NullPointerException("value == null");
                    }
                    if (!value.trim().equals(value)) {
                        throw new IllegalArgumentException("value is not trimmed");
                    }
                    builder.value = value;
                    String domain = cookie.domain();
                    if (domain == null) {
                        throw new IllegalArgumentException("domain == null");
                    }
                    // canonical ASCII form of the domain, or null when it holds forbidden characters
                    String canonicalDomain;
                    try {
                        // IDN.toASCII converts non-ASCII labels to their ASCII-compatible form and
                        // throws IllegalArgumentException for labels it cannot convert, which the
                        // catch treats as an invalid domain. Lowercasing makes "Example.COM" and
                        // "example.com" the same key.
                        canonicalDomain = IDN.toASCII(domain).toLowerCase(Locale.US);
                        if (!canonicalDomain.isEmpty()) {
                            boolean invalid = false;
                            for (int i = 0; i < canonicalDomain.length(); i++) {
                                char ch = canonicalDomain.charAt(i);
                                // Rejects control characters, anything outside printable ASCII and
                                // the listed URL delimiters, so "a b.com" or "host:80" leaves
                                // canonicalDomain null.
                                if (ch <= '\u001f' || ch >= '\u007f' || " #%/:?@[\\]".indexOf(ch) != -1) {
                                    invalid = true;
                                    break;
                                }
                            }
                            if (invalid) {
                                canonicalDomain = null;
                            }
                        } else {
                            canonicalDomain = null;
                        }
                    } catch (IllegalArgumentException e) {
                        canonicalDomain = null;
                    }
                    if (canonicalDomain == null) {
                        throw new IllegalArgumentException("unexpected domain: " + domain);
                    }
                    builder.domain = canonicalDomain;
                    builder.hostOnly = false;
                    String path = cookie.path();
                    if (!path.startsWith("/")) {
                        throw new IllegalArgumentException("path must start with '/'");
                    }
                    builder.path = path;
                    long expiresAt = cookie.expiresAt();
                    // Non-positive expiries become Long.MIN_VALUE, which marks the cookie expired
                    // for loadForRequest. Values above the CookieImpl ceiling are capped to it, so
                    // Long.MAX_VALUE becomes 253402300799999.
                    if (expiresAt <= 0L) {
                        expiresAt = Long.MIN_VALUE;
                    }
                    if (expiresAt > 253402300799999L) {
                        expiresAt = 253402300799999L;
                    }
                    builder.expiresAt = expiresAt;
                    builder.persistent = true;
                    if (cookie.httpOnly()) {
                        builder.httpOnly = true;
                    }
                    if (cookie.secure()) {
                        builder.secure = true;
                    }
                }
                // A null list entry arrives here with an empty builder, and CookieImpl rejects its
                // null name with IllegalArgumentException.
                converted.add(new CookieImpl(builder));
            }
        }
        CookieStore target = (CookieStore)store;
        List<CookieKey> keys = new ArrayList<>(converted.size());
        for (StoredCookie stored : converted) {
            keys.add(new CookieKey(stored));
        }
        // Removing first is what replaces an existing cookie. HashSet.add keeps the old element
        // when an equal key is present, so a new value or expiry for the same name, domain and
        // path would otherwise be ignored. If one response carries two cookies with equal keys,
        // addAll keeps the earlier one.
        target.cookies.removeAll(keys);
        target.cookies.addAll(keys);
    }
}
