/*
 * Immutable cookie record implementing StoredCookie. Its fields are copied once from a mutable
 * Builder, and each accessor returns its field unchanged. The constructor rejects a builder with a
 * null name, value or domain, so every stored cookie has all three.
 */
package app.net.cookie;

public class CookieImpl implements StoredCookie {
    private static final long MAX_AGE_MILLIS = 253402300799999L; // 9999-12-31T23:59:59

    public final String name;
    public final String value;
    public final long expiresAt;
    public final String domain;
    public final String path;
    public final boolean secure;
    public final boolean httpOnly;
    public final boolean hostOnly;

    /**
     * Mutable holder with public fields. Unset values default to the far-future expiry and to the
     * root path "/", while a fresh builder still has no name, value or domain.
     */
    public static final class Builder {
        public String name;
        public String value;
        public long expiresAt = CookieImpl.MAX_AGE_MILLIS; /* Expires never */
        public String domain;
        public String path = "/";
        public boolean secure;
        public boolean httpOnly;
        public boolean persistent;
        public boolean hostOnly;
    }

    public CookieImpl(final Builder builder) {
        super();

        // Missing required fields raise IllegalArgumentException rather than NullPointerException;
        // this is the exception CookieJarImpl surfaces for a null list entry.
        if (builder.name == null) {
            throw new IllegalArgumentException("builder.name == null");
        }
        if (builder.value == null) {
            throw new IllegalArgumentException("builder.value == null");
        }
        if (builder.domain == null) {
            throw new IllegalArgumentException("builder.domain == null");
        }

        this.name = builder.name;
        this.value = builder.value;
        this.expiresAt = builder.expiresAt;
        this.domain = builder.domain;
        this.path = builder.path;
        this.secure = builder.secure;
        this.httpOnly = builder.httpOnly;
        this.hostOnly = builder.hostOnly;
    }

    @Override
    public boolean isHostOnly() {
        return hostOnly;
    }

    @Override
    public String path() {
        return path;
    }

    @Override
    public String domain() {
        return domain;
    }

    @Override
    public String name() {
        return name;
    }

    @Override
    public boolean isSecure() {
        return secure;
    }

    @Override
    public long expiresAt() {
        return expiresAt;
    }

    @Override
    public boolean isHttpOnly() {
        return httpOnly;
    }

    @Override
    public String value() {
        return value;
    }
}
