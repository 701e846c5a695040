/*
 * Carries one HTTP request from ServiceInvocationHandler to the call that runs it. The nested
 * builder starts with defaults, is seeded from a ServiceMethod and is then filled through
 * addParam, which sorts each value into the files map or the string map named headers. The
 * constructor reads every field back through the builder's static getters. The request keeps the
 * builder's own headers, files and params maps, so later changes to the builder show through,
 * while mergedHeaders is a separate copy of the headers taken once.
 */
package app.http;

import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 服务请求对象
 */
public final class ServiceRequest {

	/**
	 * 最大失败重试次数
	 */
	public final int maxAttempts;

	/**
	 * 请求返回值
	 */
	public final Class<?> returnClass;
	/**
	 * The type the converter produces, which the handler also compares with ResponseBody2 and
	 * String; returnClass is instead the call class the handler instantiates.
	 */
	public final Type returnType;

	/**
	 * http hTTP method
	 */
	public final int method;

	public final String url;
	public final String tag;
	public final String baseUrl;
	public final String path;
	public final boolean encoded;
	public final Map<String, String> params;
	/**
	 * 重试次数
	 */
	public final int retryCount;
	public final Map<String, String> headers;
	public final Map<String, List<File>> files;
	public final Map<String, String> mergedHeaders;
	/**
	 * Body kind of a POST (0 form, 2 raw content, else multipart), its raw content and the HTTP headers
	 */
	public int bodyType;
	public String content;
	public Map<String, String> requestHeaders;
	/**
	 * 响应转化器
	 */
	public final Converter converter;

	public ServiceRequest(ServiceRequestBuilder builder) {
		this.maxAttempts = ServiceRequestBuilder.getMaxAttempts(builder);
		this.url = ServiceRequestBuilder.getUrl(builder);
		this.method = builder.method;
		this.returnType = ServiceRequestBuilder.getReturnType(builder);
		this.returnClass = ServiceRequestBuilder.getReturnClass(builder);
		this.converter = ServiceRequestBuilder.getConverter(builder);
		this.headers = ServiceRequestBuilder.getHeaders(builder);
		this.files = ServiceRequestBuilder.getFiles(builder);
		this.retryCount = ServiceRequestBuilder.getRetryCount(builder);
		this.encoded = ServiceRequestBuilder.isEncoded(builder);
		// Copied rather than shared, so puts into mergedHeaders never reach the builder's headers
		// map.
		this.mergedHeaders = new HashMap<String, String>();
		this.mergedHeaders.putAll(headers);
		this.params = ServiceRequestBuilder.getParams(builder);
		this.path  = ServiceRequestBuilder.getPath(builder);
		this.baseUrl = ServiceRequestBuilder.getBaseUrl(builder);
		this.tag = ServiceRequestBuilder.getTag(builder);
	}

	/**
	 * service request builder
	 */
	public static class ServiceRequestBuilder {

		public String url;
		public int method;
		public Type returnType;
		public Class<?> returnClass;
		public Converter converter;

		public String path;
		public String baseUrl;

		public String tag;

		/**
		 * params has no default, so a request built without assigning it carries a null map.
		 */
		public Map<String, String> params;

		/**
		 * Unless the service method supplies a retry count, a request gets 0 retries and 1 maximum
		 * attempt.
		 */
		public int retryCount = 0;
		public int maxAttempts = 1;
		public boolean encoded = false;
		/**
		 * Created here so that addParam can put into these maps without null checks.
		 */
		public Map<String, String> headers = new HashMap<>();
		public Map<String, List<File>> files = new HashMap<>();

        public static int getMaxAttempts(ServiceRequestBuilder builder) {
            return builder.maxAttempts;
        }

        public static String getUrl(ServiceRequestBuilder builder) {
            return builder.url;
        }

        public static Type getReturnType(ServiceRequestBuilder builder) {
            return builder.returnType;
        }

        public static Class getReturnClass(ServiceRequestBuilder builder) {
            return builder.returnClass;
        }

        public static Converter getConverter(ServiceRequestBuilder builder) {
            return builder.converter;
        }

        public static Map getHeaders(ServiceRequestBuilder builder) {
            return builder.headers;
        }

        public static Map getFiles(ServiceRequestBuilder builder) {
            return builder.files;
        }

        public static int getRetryCount(ServiceRequestBuilder builder) {
            return builder.retryCount;
        }

        public static boolean isEncoded(ServiceRequestBuilder builder) {
            return builder.encoded;
        }

        public static Map getParams(ServiceRequestBuilder builder) {
            return builder.params;
        }

        public static String getPath(ServiceRequestBuilder builder) {
            return builder.path;
        }

        public static String getBaseUrl(ServiceRequestBuilder builder) {
            return builder.baseUrl;
        }

        public static String getTag(ServiceRequestBuilder builder) {
            return builder.tag;
        }

        public ServiceRequestBuilder addParam(String key, Object value) {

			// Empty or null keys and null values are dropped without error, and the builder is
			// still returned for chaining.
			if (TextUtils.isEmpty(key) || null == value) {
				return this;
			}
			// A single File becomes a one-element list under its key and replaces any files
			// already stored for that key.
			if (value instanceof File) {
				final ArrayList<File> files = new ArrayList<File>();
				files.add((File) value);
				this.files.put(key, files);
			} else if (value.getClass().isAssignableFrom(new TypeToken<ArrayList<File>>() {
			}.getRawType()) && isFileList(value)) {
				this.files.put(key, (List<File>) value);
			} else {
				// Anything else, including a list that holds a non-File item, is stored as
				// String.valueOf under headers, overwriting an earlier value for the same key.
				headers.put(key, String.valueOf(value));
			}
			return this;
		}

		/**
		 * True only for a List whose items are all Files; an empty list counts as a file list, so
		 * it lands in files.
		 */
		private static boolean isFileList(Object value) {
			if (!(value instanceof List)) {
				return false;
			}
			for (Object item : (List<?>) value) {
				if (!(item instanceof File)) {
					return false;
				}
			}
			return true;
		}
	}
}
