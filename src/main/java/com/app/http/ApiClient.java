/*
 * Turns a service interface into a dynamic proxy whose method calls become request calls. Each
 * interface method is parsed once into a ServiceMethod and kept in a map that every proxy from
 * this client shares, so later calls reuse it. Static helpers hold a global debug flag and test
 * whether a Response carries code 200.
 */
package com.app.http;

import com.rj.http.bean.Response;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.LinkedHashMap;
import java.util.Map;

public class ApiClient {
    public static final int SUCCESS_CODE = 200;
    private final Map<Method, ServiceMethod> serviceMethods = new LinkedHashMap<>();
    private static boolean debug;

    public ApiClient(ClientBuilder2 builder) {
    }


    public <T> T create(final Class<T> service) {
        final InvocationHandler handler = new InvocationHandler() {
            @Override
            public Object invoke(Object proxy, Method method, Object... args) throws Throwable {
                // Methods declared on Object, such as toString, run against the handler itself
                // rather than being parsed as service calls.
                if (method.getDeclaringClass() == Object.class) {
                    return method.invoke(this, args);
                }
                return loadServiceMethod(method).createRequest(args).createCall();
            }
        };
        return (T) Proxy.newProxyInstance(service.getClassLoader(), new Class<?>[]{service}, handler);
    }

    private ServiceMethod loadServiceMethod(Method method) {
        // Locking the map makes the check-then-put atomic, so concurrent first calls build only
        // one ServiceMethod per method.
        synchronized (serviceMethods) {
            ServiceMethod result = serviceMethods.get(method);
            if (result == null) {
                result = new ServiceMethod.ServiceMethodBuilder(method).build();
                serviceMethods.put(method, result);
            }
            return result;
        }
    }

    public static boolean isSuccess(Response response) {
        return response != null && SUCCESS_CODE == response.getCode();
    }

    public static boolean isDebug() {
        return debug;
    }

    public static void setDebug(boolean debugNew) {
        debug = debugNew;
    }

    public static final class ClientBuilder2 {

        public ClientBuilder2() {
        }

        /**
         * Creates a new API client using this builder.
         */
        public ApiClient build() {
            return new ApiClient(this);
        }
    }
}
