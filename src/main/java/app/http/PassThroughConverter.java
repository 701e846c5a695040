package app.http;

import java.lang.reflect.Type;

/**
 * pass through responsetype if want to acquire type, must keep the responsetype same with converter
 */
public class PassThroughConverter implements Converter {

	/**
	 * Returns the body itself, so the declared return type must be ResponseBody2 or callers hit a
	 * cast failure.
	 */
	@Override
	public <T> T convert(ResponseBody2 response, Type type, boolean secret) {
		return (T) response;
	}
}
