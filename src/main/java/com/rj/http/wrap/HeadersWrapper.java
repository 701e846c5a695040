/*
 * Gives read-only lookups on an OkHttp Headers object by passing each call straight to it; the
 * methods return only strings, lists and sets.
 */
package com.rj.http.wrap;

import java.util.List;
import java.util.Set;

import okhttp3.Headers;

public class HeadersWrapper {
    private final Headers headers;

    public HeadersWrapper(Headers headers) {
        this.headers = headers;
    }

    public String get(String name) {
        return headers.get(name);
    }

    public int size() {
        return headers.size();
    }

    public String nameAt(int index) {
        return headers.name(index);
    }

    public String valueAt(int index) {
        return headers.value(index);
    }

    public Set<String> names() {
        return headers.names();
    }

    public List<String> values(String name) {
        return headers.values(name);
    }

}
