/*
 * Each subclass writes one proxy-method argument into a ServiceRequestBuilder, either as the url
 * or as named values through addParam. ServiceInvocationHandler runs one handler per argument, in
 * argument order.
 */
package app.http;

import java.util.Map;

/**
 * 请求参数
 *
 * @param <T> T
 */
public abstract class RequestParam<T> {

    /**
     * 将参数应用到请求参数中去
     *
     * @param builder builder
     * @param value   value
     */
    public abstract void applyTo(ServiceRequest.ServiceRequestBuilder builder, T value);

    /**
     * 请求 url 参数
     */
    public static class StringParam extends RequestParam<Object> {

        @Override
        public void applyTo(ServiceRequest.ServiceRequestBuilder builder, Object value) {
            // The value must be a String or null; a null value clears the url copied from the
            // service method.
            builder.url = (String) value;
        }

    }

    /**
     * 参数名称
     */
    public final static class NamedParam<T> extends RequestParam<T> {

        public String name;

        public NamedParam(String name) {
            this.name = name;
        }

        @Override
        public void applyTo(ServiceRequest.ServiceRequestBuilder builder, T value) {
            // A null argument is skipped, so the parameter is left out rather than sent as the
            // text "null".
            if (null != value) {
                builder.addParam(name, value);
            }
        }
    }

    /**
     * 参数 map
     */
    public final static class MapParam extends RequestParam<Map<String, ?>> {

        @Override
        public void applyTo(ServiceRequest.ServiceRequestBuilder builder, Map<String, ?> value) {
            // A null map adds nothing. Each entry goes through addParam, which drops empty keys
            // and null values, and a later duplicate key overwrites an earlier one.
            if (null != value) {
                for (Map.Entry<String, ?> entry : value.entrySet()) {
                    builder.addParam(entry.getKey(), entry.getValue());
                }
            }
        }
    }
}
