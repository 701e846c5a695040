/*
 * Dynamic-proxy handler that turns a call on a service interface into a request. Each invocation
 * takes the parsed ServiceMethod from the cache, seeds a builder from it, applies the arguments,
 * picks a converter and freezes the builder into a ServiceRequest. It returns a new instance of
 * the method's concrete Call2 class, or a ProxyCall when that class is an interface or cannot be
 * created.
 */
package app.http;

import com.rj.adsdk.http.ProxyCall;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;

/**
 * 服务调用对象
 */
public class ServiceInvocationHandler implements InvocationHandler {

    public final ServiceMethodCache methodCache;

    public ServiceInvocationHandler(ServiceMethodCache methodCache) {
        this.methodCache = methodCache;
    }

    @Override
    public Object invoke(Object proxy, Method method, Object... args) throws Throwable {
        // Object methods such as toString and equals run on this handler itself and never become
        // requests.
        if (method.getDeclaringClass() == Object.class) {
            return method.invoke(this, args);
        }
        // 调用对象
        ServiceMethod serviceMethod = methodCache.getServiceMethod(method);
        final ServiceRequest.ServiceRequestBuilder builder = createNewBuilder(serviceMethod);
        final RequestParam[] paramHandlers = serviceMethod.paramHandlers;
        // A method without parameters receives null args, which is counted as zero.
        int argumentCount = null != args ? args.length : 0;
        if (argumentCount != paramHandlers.length) {
            throw new IllegalArgumentException("Argument count (" + argumentCount + ") doesn't match expected count (" + paramHandlers.length + ")");
        }
        for (int i = 0; i < argumentCount; i++) {
            paramHandlers[i].applyTo(builder, args[i]);
        }
        // With no converter set, a ResponseBody2 result passes through unchanged, a String result
        // uses StringConverter, and any other type is parsed as JSON.
        if (null == builder.converter) {
            builder.converter = (ResponseBody2.class.equals(builder.returnType)
                    ? new PassThroughConverter()
                    : (String.class.equals(builder.returnType) ? new StringConverter() : new GsonConverter()));
        }
        ServiceRequest request = new ServiceRequest(builder);

        Object returnObject = request;
        // newInstance needs an accessible no-arg constructor; a failure there or in withRequest
        // falls through to ProxyCall.
        if (!request.returnClass.isInterface()) {
            try {
                // create a new instance of the call type for this request
                return ((Call2<?>) request.returnClass.newInstance()).withRequest(request);
            } catch (Throwable ex) {
                // fall back to ProxyCall
            }
        }
        final ProxyCall proxyCall = new ProxyCall();
        proxyCall.request = request;
        returnObject = proxyCall;
        return returnObject;
    }

    private ServiceRequest.ServiceRequestBuilder createNewBuilder(ServiceMethod serviceMethod) {

        final ServiceRequest.ServiceRequestBuilder builder = new ServiceRequest.ServiceRequestBuilder();
        builder.url = serviceMethod.url;
        builder.method = serviceMethod.method;
        builder.returnType = serviceMethod.returnType;
        builder.encoded = serviceMethod.encoded;
        builder.returnClass = serviceMethod.returnClass;
        builder.baseUrl = serviceMethod.baseUrl;
        builder.tag = serviceMethod.tag;
        // A retry count of -1 in the service method means unset, so the builder keeps its default
        // of 0.
        if (serviceMethod.retryCount != -1) {
            builder.retryCount = serviceMethod.retryCount;
        }
        return builder;
    }

}
