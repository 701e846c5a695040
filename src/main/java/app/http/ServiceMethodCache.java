/*
 * Memoises one parsed ServiceMethod per reflected Method, so each interface method is parsed once,
 * and offers a check that a response exists with code 200.
 */
package app.http;

import com.rj.adsdk.http.bean.Response;

import java.lang.reflect.Method;
import java.util.LinkedHashMap;
import java.util.Map;

public class ServiceMethodCache {

    // service methods
    public final Map<Method, ServiceMethod> serviceMethods = new LinkedHashMap<Method, ServiceMethod>();

	public static boolean isSuccessful(Response response) {
		return null != response && 200 == response.getCode();
	}

	public final ServiceMethod getServiceMethod(Method method) {
		ServiceMethod result;
		// Lookup and insert share one lock, so concurrent first calls store a single entry.
		synchronized (serviceMethods) {
			result = serviceMethods.get(method);
			if (null == result) {
				result = new ServiceMethod.ServiceMethodBuilder(method).build();
				serviceMethods.put(method, result);
			}
		}
		return result;
	}

}
