/*
 * Builds one OkHttpClient whose logging interceptor records full request and response bodies when
 * enableLog is true, and logs nothing otherwise. Each instance gets its own CookieJarImpl, so
 * HttpClient objects do not share cookies.
 */
package app.net.client;

import app.http.Marker;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

public class HttpClient implements Marker {
    public static final MediaType JSON_MEDIA_TYPE = MediaType.parse("application/json; charset=utf-8");

    public OkHttpClient client;

    public HttpClient(final boolean enableLog) {
        super();
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor();
        loggingInterceptor.setLevel(enableLog == true ? HttpLoggingInterceptor.Level.BODY : HttpLoggingInterceptor.Level.NONE);
        builder.addInterceptor(loggingInterceptor);
        builder.cookieJar(new CookieJarImpl());
        client = builder.build();
    }
}
