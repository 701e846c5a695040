/*
 * Read-only view of a cookie's attributes, shared by the store, its keys and the cookie jar.
 */
package app.net.cookie;

public interface StoredCookie {
    boolean isHostOnly();
    String path();
    String domain();
    String name();
    boolean isSecure();
    long expiresAt();
    boolean isHttpOnly();
    String value();
}
