/*
 * Wraps a StoredCookie so that hash-based sets treat two cookies as equal when their name, domain,
 * path, secure and hostOnly match, ignoring value, expiry and httpOnly. CookieJarImpl relies on
 * this to replace a cookie whose value changed.
 */
package app.net.cookie;

public class CookieKey {
    public StoredCookie cookie;

    public CookieKey(final StoredCookie cookie) {
        super();
        this.cookie = cookie;
    }

    @Override
    public boolean equals(final Object obj) {
        if (obj instanceof CookieKey == false) {
            return false;
        }
        CookieKey c = (CookieKey)obj;
        return c.cookie.name().equals(cookie.name())
            && c.cookie.domain().equals(cookie.domain())
            && c.cookie.path().equals(cookie.path())
            && c.cookie.isSecure() == cookie.isSecure()
            && c.cookie.isHostOnly() == cookie.isHostOnly();
    }

    @Override
    public int hashCode() {
        // Mixes the same five fields that equals compares, so equal keys always produce equal
        // hashes.
        return ((((cookie.name().hashCode() + 17 * 31) * 31
            + cookie.domain().hashCode()) * 31
            + cookie.path().hashCode()) * 31
            + (cookie.isSecure() == true ? 0 : 1)) * 31
            + (cookie.isHostOnly() == true ? 0 : 1);
    }
}
