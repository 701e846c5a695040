package com.app.http;

import com.rj.http.annotation.ExternalRequest;
import com.rj.http.annotation.Get;
import com.rj.http.annotation.Param;
import com.rj.http.annotation.ParamMap;
import com.rj.http.annotation.Post;
import com.rj.http.annotation.PostController;
import com.rj.http.annotation.PostMethod;
import com.rj.http.annotation.Url;

import java.lang.annotation.Annotation;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * One API interface method read once: its annotations and a ParamWriter per parameter. Each call
 * turns the arguments into an ApiRequest.
 */
final class ServiceMethod {
    private final int kind;
    private final boolean external;
    private final String controller;
    private final String postMethod;
    private final Type responseType;
    private final Class<?> serviceClass;
    private final ParamWriter<Object>[] writers;

    private ServiceMethod(ServiceMethodBuilder builder) {
        kind = builder.kind;
        external = builder.external;
        controller = builder.controller;
        postMethod = builder.postMethod;
        responseType = builder.responseType;
        serviceClass = builder.serviceClass;
        writers = builder.writers;
    }

    ApiRequest createRequest(Object[] args) {
        // external, controller and postMethod go into the request's async, content-type and
        // charset slots.
        ApiRequest.Builder builder = new ApiRequest.Builder()
                .setKind(kind)
                .setAsync(external)
                .setContentType(controller)
                .setCharset(postMethod)
                .setResponseType(responseType)
                .setServiceClass(serviceClass);
        // A method without parameters can give null args, which counts as zero.
        int count = args != null ? args.length : 0;
        for (int i = 0; i < count; i++) {
            // A null argument, or a parameter with no known annotation, is skipped rather than
            // sent.
            if (writers[i] != null && args[i] != null) {
                writers[i].write(builder, args[i]);
            }
        }
        return builder.build();
    }

    static final class ServiceMethodBuilder {
        private final Method method;
        /** 0 = POST, 1 = GET (see OkHttpClientWrapper.buildRequest) */
        private int kind;
        /** an outside URL: params go as they are, without common params or encryption */
        private boolean external;
        private String controller;
        private String postMethod;
        private Type responseType;
        private Class<?> serviceClass;
        private ParamWriter<Object>[] writers;

        ServiceMethodBuilder(Method method) {
            this.method = method;
        }

        @SuppressWarnings("unchecked")
        ServiceMethod build() {
            // Without Post or Get, kind stays 0, which is POST; with both, the one read last wins.
            for (Annotation annotation : method.getAnnotations()) {
                if (annotation instanceof Post) {
                    kind = 0;
                } else if (annotation instanceof Get) {
                    kind = 1;
                } else if (annotation instanceof ExternalRequest) {
                    external = true;
                } else if (annotation instanceof PostController) {
                    controller = ((PostController) annotation).value();
                } else if (annotation instanceof PostMethod) {
                    postMethod = ((PostMethod) annotation).value();
                }
            }
            serviceClass = method.getReturnType();
            Type returnType = method.getGenericReturnType();
            // Call<T>: the response is parsed as T
            responseType = returnType instanceof ParameterizedType
                    ? ((ParameterizedType) returnType).getActualTypeArguments()[0] : Object.class;

            Annotation[][] parameterAnnotations = method.getParameterAnnotations();
            // One slot per parameter; a slot stays null when the parameter has no Url, Param or
            // ParamMap.
            writers = new ParamWriter[parameterAnnotations.length];
            for (int i = 0; i < parameterAnnotations.length; i++) {
                for (Annotation annotation : parameterAnnotations[i]) {
                    ParamWriter writer = null;
                    if (annotation instanceof Url) {
                        writer = new ParamWriter.UrlWriter();
                    } else if (annotation instanceof Param) {
                        writer = new ParamWriter.KeyedWriter<>(((Param) annotation).value());
                    } else if (annotation instanceof ParamMap) {
                        writer = new ParamWriter.ParamMapWriter();
                    }
                    // With several known annotations on one parameter, the last one read wins.
                    if (writer != null) {
                        writers[i] = writer;
                    }
                }
            }
            return new ServiceMethod(this);
        }
    }
}
