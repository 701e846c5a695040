package app.http;

import app.net.annotation.Body;
import app.net.annotation.Get2;
import app.net.annotation.Ignored;
import app.net.annotation.Path2;
import app.net.annotation.Post2;
import app.net.annotation.Put;
import app.net.annotation.QueryName;
import app.net.annotation.Raw;

import java.lang.annotation.Annotation;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * One service interface method read from its annotations: Post2 names the controller (postController),
 * Put the method (postMethod), Get2 sends it as GET (method 1), Ignored passes its fields unwrapped;
 * a Body argument is the url, QueryName a named field, Raw a map of fields.
 */
public final class ServiceMethod {

    public final String url;
    public final int method;
    public final Type returnType;
    public final boolean encoded;
    public final Class<?> returnClass;
    public final String baseUrl;
    public final String tag;
    public final int retryCount;
    public final RequestParam[] paramHandlers;

    ServiceMethod(ServiceMethodBuilder builder) {
        url = builder.url;
        method = builder.method;
        returnType = builder.returnType;
        encoded = builder.encoded;
        returnClass = builder.returnClass;
        baseUrl = builder.baseUrl;
        tag = builder.tag;
        retryCount = builder.retryCount;
        paramHandlers = builder.paramHandlers;
    }

    public static final class ServiceMethodBuilder {

        final Method serviceMethod;
        String url;
        int method;
        Type returnType;
        boolean encoded;
        Class<?> returnClass;
        String baseUrl;
        String tag;
        /**
         * -1 means no retry count is set; build() never changes it.
         */
        int retryCount = -1;
        RequestParam[] paramHandlers;

        public ServiceMethodBuilder(Method method) {
            this.serviceMethod = method;
        }

        public ServiceMethod build() {
            Type generic = serviceMethod.getGenericReturnType();
            returnClass = serviceMethod.getReturnType();
            // A raw return type gives Object.class; Call2<Response<AdHytech>>, for example, gives
            // Response<AdHytech>.
            returnType = generic instanceof ParameterizedType
                    ? ((ParameterizedType) generic).getActualTypeArguments()[0] : Object.class;
            for (Annotation annotation : serviceMethod.getAnnotations()) {
                if (annotation instanceof Post2) {
                    baseUrl = ((Post2) annotation).value();
                } else if (annotation instanceof Put) {
                    tag = ((Put) annotation).value();
                } else if (annotation instanceof Get2) {
                    // Without Get2, method stays 0.
                    method = 1;
                } else if (annotation instanceof Path2 && !((Path2) annotation).value().isEmpty()) {
                    url = ((Path2) annotation).value();
                } else if (annotation instanceof Ignored) {
                    encoded = true;
                }
            }
            Annotation[][] parameterAnnotations = serviceMethod.getParameterAnnotations();
            paramHandlers = new RequestParam[parameterAnnotations.length];
            for (int i = 0; i < parameterAnnotations.length; i++) {
                // When a parameter has more than one of these annotations, the last one read wins.
                for (Annotation annotation : parameterAnnotations[i]) {
                    if (annotation instanceof Body) {
                        paramHandlers[i] = new RequestParam.StringParam();
                    } else if (annotation instanceof QueryName) {
                        paramHandlers[i] = new RequestParam.NamedParam<>(((QueryName) annotation).value());
                    } else if (annotation instanceof Raw) {
                        paramHandlers[i] = new RequestParam.MapParam();
                    }
                }
                // Every parameter needs Body, QueryName or Raw; a bare one fails the build, naming
                // its index and the method.
                if (paramHandlers[i] == null) {
                    throw new IllegalArgumentException("No annotation on parameter " + i + " of " + serviceMethod.getName());
                }
            }
            return new ServiceMethod(this);
        }
    }
}
