/*
 * Converter that returns the response body unchanged, ignoring the target type and the JSON flag.
 */
package com.app.http;

import com.rj.http.exception.ConvertException;

import java.lang.reflect.Type;

public class PassThroughConverter implements Converter {
    @Override
    public Object convert(ResponseBody responseBody, Type objectType, boolean needJson) throws ConvertException {
        // Routes through convertBody, so overriding it changes convert.
        return convertBody(responseBody, objectType, needJson);
    }

    public ResponseBody convertBody(ResponseBody responseBody, Type objectType, boolean needJson) {
        return responseBody;
    }
}
