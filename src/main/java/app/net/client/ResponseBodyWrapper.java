/*
 * Adapts an OkHttp ResponseBody to ResponseBody2, so callers can read the whole body as a string
 * without declaring checked exceptions.
 */
package app.net.client;

import app.http.ResponseBody2;

import okhttp3.Headers;
import okhttp3.ResponseBody;

public class ResponseBodyWrapper implements ResponseBody2 {
    public final ResponseBody body;

    public ResponseBodyWrapper(final ResponseBody body, final Headers headers) {
        super();
        this.body = body;
    }

    @SuppressWarnings("resource")
    @Override
    public String readString() {
        // Any failure from body.string(), including IOException, is rethrown unchanged through
        // sneakyThrow rather than wrapped.
        try {
            return body.string();
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    // rethrows any throwable without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(final Throwable t) throws T {
        throw (T) t;
    }
}
