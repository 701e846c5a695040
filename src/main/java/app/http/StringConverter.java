package app.http;

import app.error.SdkException;

import com.rj.adsdk.http.security.SecJob;

import java.lang.reflect.Type;

/**
 * Hands back the body text of a call whose result type is String (decrypted when secret).
 */
public class StringConverter implements Converter {

    /**
     * The type is not used. Any read or decrypt failure comes out as an SdkException.
     */
    @Override
    public <T> T convert(ResponseBody2 response, Type type, boolean secret) throws SdkException {
        try {
            String content = response.readString();
            return (T) (secret ? SecJob.decryptToString(content) : content);
        } catch (Throwable ex) {
            throw new SdkException(ex);
        }
    }
}
