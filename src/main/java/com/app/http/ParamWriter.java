/*
 * Strategies that each copy one value into an ApiRequest.Builder. Each subclass routes its value
 * to a single builder method: URL, converter, priority, tag, params, headers, or one keyed param.
 */
package com.app.http;

import java.util.Map;

abstract class ParamWriter<T> {
    abstract void write(ApiRequest.Builder builder, T value);

    static class UrlWriter extends ParamWriter<String> {
        @Override
        void write(ApiRequest.Builder builder, String value) {
            builder.setUrl(value);
        }
    }

    /**
     * 自定义转换器
     */
    static class ConverterWriter extends ParamWriter<Converter> {
        @Override
        void write(ApiRequest.Builder builder, Converter value) {
            builder.setConverter(value);
        }
    }

    static class IntWriter extends ParamWriter<Integer> {
        @Override
        void write(ApiRequest.Builder builder, Integer value) {
            // Unboxes with intValue, so a null Integer throws NullPointerException here.
            builder.setPriority(value.intValue());
        }
    }

    static class StringWriter extends ParamWriter<String> {
        @Override
        void write(ApiRequest.Builder builder, String value) {
            // Writes the string as the request tag, not as a param.
            builder.setTag(value);
        }
    }

    static final class ParamMapWriter extends ParamWriter<Map<String, String>> {
        @Override
        void write(ApiRequest.Builder builder, Map<String, String> value) {
            // The whole map is merged into the params through addParams.
            builder.addParams(value);
        }
    }

    static class FormMapWriter extends ParamWriter<Map<String, String>> {
        @Override
        void write(ApiRequest.Builder builder, Map<String, String> value) {
            // The map goes to setHeaders, not to addParams as in ParamMapWriter.
            builder.setHeaders(value);
        }
    }

    /**
     * Adds one parameter under the key fixed at construction. Null values are skipped, so the key
     * is absent rather than mapped to null.
     */
    static final class KeyedWriter<T> extends ParamWriter<T> {
        private String key;

        public KeyedWriter(String key) {
            this.key = key;
        }

        @Override
        void write(ApiRequest.Builder builder, T value) {
            if (value != null) {
                builder.addParam(key, value);
            }
        }
    }
}
