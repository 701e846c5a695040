/*
 * Iterable over stored cookies; CookieJarImpl reads its store and prunes it through this iterator.
 */
package app.net.cookie;

public interface CookieCollection extends Iterable<StoredCookie> {
}
