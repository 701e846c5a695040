package app.http;

import app.error.SdkException;

import java.lang.reflect.Type;

/**
 * 响应转化器
 */
public interface Converter {

    /**
     * convert response to object
     *
     * @param response response
     * @param type     type
     * @param secret   加密标识
     * @param <T>      class type
     * @return bean of type T
     * @throws SdkException sdk exception
     */
	<T> T convert(ResponseBody2 response, Type type, boolean secret) throws SdkException;

}
