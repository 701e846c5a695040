/*
 * Turns a response body into the requested type. It reads the body as a string, decrypts it
 * through SecJob when the secret flag is set, then parses the JSON with JsonUtils.
 */
package app.http;

import com.google.gson.JsonSyntaxException;
import com.rj.adsdk.http.security.SecJob;

import app.error.SdkException;
import app.ads.util.JsonUtils;

import java.lang.reflect.Type;

/**
 * 将 json 响应转化为对象
 */
public class GsonConverter implements Converter {

    @Override
    public <T> T convert(ResponseBody2 response, Type type, boolean secret) throws SdkException {
        try {
            final Object content = response.readString();
            return JsonUtils.fromJsonOrThrow(secret ? SecJob.decryptToString((String) content) : (String) content, type);
        } catch (final Throwable ex) {
            final boolean syntaxError = ex instanceof JsonSyntaxException;
            throw new SdkException(ex);
        }
    }
}
