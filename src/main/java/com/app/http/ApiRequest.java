/*
 * Holds the settings of one HTTP request, assembled through a nested builder, and turns them into
 * a Call. The builder sorts added values into string params and file lists. When no converter is
 * given, it picks one from the response type. The request keeps the builder's own param map plus a
 * copy taken at construction, so resetParams can restore the original params after they change.
 * createCall hands the request to a Call chosen from the service class.
 */
package com.app.http;

import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class ApiRequest {
    private final String url;
    private final int kind;
    private final Type responseType;
    private final boolean async;
    private final int priority;
    private final int retries;
    private final Converter converter;
    private final Map<String, String> params;
    private final Map<String, List<File>> files;
    private final Map<String, String> paramsSnapshot;
    private final Map<String, String> headers;
    private final String tag;
    private final String contentType;
    private final String charset;
    private final Class<?> serviceClass;

    public ApiRequest(Builder builder) {
        priority = builder.priority;
        url = builder.url;
        kind = builder.kind;
        responseType = builder.responseType;
        serviceClass = builder.serviceClass;
        converter = builder.converter;
        params = builder.params;
        files = builder.files;
        retries = builder.retries;
        async = builder.async;
        // The snapshot is a separate copy, while params stays the builder's own map, so later
        // edits to params do not reach the snapshot.
        paramsSnapshot = new HashMap<>();
        paramsSnapshot.putAll(params);
        headers = builder.headers;
        tag = builder.tag;
        contentType = builder.contentType;
        charset = builder.charset;
    }

    public String getUrl() {
        return url;
    }

    public int getKind() {
        return kind;
    }

    public Type getResponseType() {
        return responseType;
    }

    public Class<?> getServiceClass() {
        return serviceClass;
    }

    public int getRetries() {
        return retries;
    }

    public int getPriority() {
        return priority;
    }

    public boolean getAsync() {
        return async;
    }

    public Map<String, String> getParams() {
        return params;
    }

    public Map<String, List<File>> getFiles() {
        return files;
    }

    public Converter getConverter() {
        return converter;
    }

    public Map<String, String> getHeaders() {
        return headers;
    }

    public String getTag() {
        return tag;
    }

    public String getContentType() {
        return contentType;
    }

    public String getCharset() {
        return charset;
    }

    public Call<?> createCall() {
        // A non-interface service class is instantiated through its no-argument constructor and
        // must be a Call. If creating, casting or initializing it throws, the request falls back
        // to a ProxyCall. serviceClass must be non-null here, since isInterface is called on it.
        if (!serviceClass.isInterface()) {
            try {
                return ((Call<?>) serviceClass.newInstance()).initialize(this);
            } catch (Throwable e) {
            }
        }
        return new ProxyCall<>().initialize(this);
    }

    public void resetParams() {
        // Drops every current param, including ones added after construction, and puts back the
        // values captured when this request was built.
        params.clear();
        params.putAll(paramsSnapshot);
    }

    public class CacheMode {
        public static final int MODE_SYNC = 0;
        public static final int MODE_ASYNC = 1;
        public static final int MODE_CACHE = 2;
    }

    public class ReadMode {
        public static final int LEVEL_NONE = 0;
        public static final int LEVEL_FULL = 1;
    }

    /**
     * The defaults are no retries, priority 1, synchronous, empty param and file maps, and null
     * headers, tag, content type and charset.
     */
    static class Builder {
        private String url;
        private Type responseType;
        private Converter converter;
        private Class<?> serviceClass;
        protected int kind;
        private int retries = 0;
        private int priority = 1;
        private boolean async = false;
        private Map<String, String> params = new HashMap<>();
        private Map<String, List<File>> files = new HashMap<>();
        private Map<String, String> headers;
        private String tag;
        private String contentType;
        private String charset;

        public Builder setUrl(String url) {
            this.url = url;
            return this;
        }

        public Builder setKind(int kind) {
            this.kind = kind;
            return this;
        }

        public Builder setResponseType(Type responseType) {
            this.responseType = responseType;
            return this;
        }

        public Builder setServiceClass(Class<?> serviceClass) {
            this.serviceClass = serviceClass;
            return this;
        }

        public Builder setRetries(int retries) {
            this.retries = retries;
            return this;
        }

        public Builder setPriority(int priority) {
            this.priority = priority;
            return this;
        }

        public Builder setAsync(boolean async) {
            this.async = async;
            return this;
        }

        public Builder setTag(String tag) {
            this.tag = tag;
            return this;
        }

        public Builder setContentType(String contentType) {
            this.contentType = contentType;
            return this;
        }

        public Builder setCharset(String charset) {
            this.charset = charset;
            return this;
        }

        public Builder addParam(String key, Object param) {
            // Empty keys and null values are skipped, and a repeated key replaces its earlier
            // value in whichever map it lands in.
            if (!TextUtils.isEmpty(key) && param != null) {
                // A single File becomes a one-element list under files, not a string param.
                if (param instanceof File) {
                    List<File> files = new ArrayList<>();
                    files.add((File) param);
                    this.files.put(key, files);
                } else {
                    // isAssignableFrom is true only when the value's class is ArrayList or one of
                    // its supertypes. An ArrayList therefore goes into files, while other List
                    // types such as LinkedList fall through to String.valueOf.
                    if (param.getClass().isAssignableFrom(new TypeToken<ArrayList<File>>() {
                    }.getRawType())) {
                        List<File> files = (List<File>) param;
                        this.files.put(key, files);
                    } else {
                        // Anything else is stored as its string form; for example,
                        // addParam("page", 2) stores "2".
                        params.put(key, String.valueOf(param));
                    }
                }

            }
            return this;
        }

        public Builder addParams(Map<String, String> params) {
            // A null map is ignored, and each entry passes through addParam, so entries with empty
            // keys or null values are dropped.
            if (params != null) {
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    addParam(entry.getKey(), entry.getValue());
                }
            }
            return this;
        }

        public Builder setConverter(Converter converter) {
            this.converter = converter;
            return this;
        }

        public Builder setHeaders(Map<String, String> headers) {
            this.headers = headers;
            return this;
        }

        public ApiRequest build() {
            // An explicitly set converter is kept. Otherwise ResponseBody responses pass through
            // unchanged, String responses use StringConverter, and any other type, including a
            // null responseType, uses GsonConverter.
            if (converter == null) {
                if (ResponseBody.class.equals(responseType)) {
                    converter = new PassThroughConverter();
                } else if (String.class.equals(responseType)) {
                    converter = new StringConverter();
                } else {
                    converter = new GsonConverter();
                }
            }
            return new ApiRequest(this);
        }
    }
}
