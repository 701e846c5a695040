package app.http;

/**
 * Receives the outcome of a Call2; exactly one of the two methods is expected per request.
 */
public interface Callback2<T> {

	/**
	 * Called when a response was received
	 * @param call The actual call used to get the response converted to the expected type
	 * @param response The parsed response
	 */
	void onSuccess(final Call2<T> call, final T response);

	/**
	 * Called when an error occurs either during the request or response.
	 * @param call The actual call used to get the response converted to the expected type
	 * @param error The error that occur
	 */
	void onFailure(final Call2<T> call, final Throwable error);
}
