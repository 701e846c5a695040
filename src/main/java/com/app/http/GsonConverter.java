/*
 * Reads the whole body as text, decrypts it with SecJob when asked to, and parses the JSON into
 * the requested type. Every failure is wrapped in a ConvertException.
 */
package com.app.http;

import com.google.gson.JsonSyntaxException;
import com.rj.http.exception.ConvertException;
import com.rj.http.security.SecJob;
import com.app.util.JsonUtils;

import java.lang.reflect.Type;

public class GsonConverter implements Converter {
    @Override
    public <T> T convert(ResponseBody body, Type type, boolean encrypt) throws ConvertException {
        String response = null;
        try {
            response = body.string();
            if (encrypt) {
                response = SecJob.decryptString(response);
            }
            return JsonUtils.fromJsonOrThrow(response, type);
        } catch (Throwable throwable) {
            ConvertException exception = new ConvertException(throwable);
            // Only JSON parse failures attach the text that was parsed. Read or decrypt failures
            // carry just the cause.
            if (throwable instanceof JsonSyntaxException) {
                exception.setResponse(response);
            }
            throw exception;
        }
    }
}
