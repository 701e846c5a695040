package com.app.http;

import com.rj.http.exception.ConvertException;

import java.lang.reflect.Type;

/**
 * Turns a response body into the declared type; encrypt says the body must be decrypted first.
 */
public interface Converter {
    <T> T convert(ResponseBody body, Type type, boolean encrypt) throws ConvertException;
}
