package app.http;

/**
 * bean response body，将数据流转化为相应对象
 */
public interface ResponseBody2 {

	/**
	 * Returns the whole response body as text, which converters then parse.
	 */
	public String readString();
}
