package app.http;

import io.reactivex.annotations.NonNull;

/**
 * A call bound to one ServiceRequest; withRequest yields a new call rather than mutating this one.
 */
public interface Call2<T> {

	/**
	 * method which create a new instance of the call using all the configuration used by this instance
	 *
	 * @param request 请求数据
	 * @return 一个新的调用
	 */
	public Call2<T> withRequest(ServiceRequest request);

    /**
     * 发起请求
     *
     * @param callback 回调
     */
    public void enqueue(@NonNull Callback2<T> callback);
}
