/*
 * Captures the generic type Map<String, String> for Gson by subclassing TypeToken.
 */
package app.http;

import com.google.gson.reflect.TypeToken;

import java.util.Map;

public class MapTypeToken extends TypeToken<Map<String, String>> {

    public MapTypeToken(ServiceMethod.ServiceMethodBuilder builder) {
    }
}
