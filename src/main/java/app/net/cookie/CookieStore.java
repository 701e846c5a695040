/*
 * In-memory cookie collection backed by a HashSet of CookieKey, so iteration order is unspecified.
 * Its iterator unwraps each key to its cookie and passes remove through to the set, which lets
 * CookieJarImpl prune expired cookies while iterating.
 */
package app.net.cookie;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class CookieStore implements CookieCollection {
    public class CookieIterator implements Iterator<StoredCookie> {
        public Iterator<CookieKey> delegate;

        public CookieIterator() {
            super();
            delegate = cookies.iterator();
        }

        @Override
        public boolean hasNext() {
            return delegate.hasNext();
        }

        @Override
        public StoredCookie next() {
            return delegate.next().cookie;
        }

        @Override
        public void remove() {
            delegate.remove();
        }
    }

    public Set<CookieKey> cookies = new HashSet<>();

    @Override
    public Iterator<StoredCookie> iterator() {
        return new CookieIterator();
    }
}
