package com.app.http;

import com.rj.http.exception.ConvertException;
import com.rj.http.security.SecJob;

import java.lang.reflect.Type;

public class StringConverter implements Converter {
    /**
     * The type is not used. Any read or decrypt failure comes out as a ConvertException.
     */
    @Override
    public <T> T convert(ResponseBody body, Type type, boolean encrypt) throws ConvertException {
        try {
            String response = body.string();
            return (T) (encrypt ? SecJob.decryptString(response) : response);
        } catch (Throwable throwable) {
            throw new ConvertException(throwable);
        }
    }
}
