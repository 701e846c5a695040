/*
 * Gives Callback2 empty methods, so subclasses override only the outcome they need.
 */
package app.http;

public abstract class CallbackAdapter<T> implements Callback2<T> {

    @Override
	public void onSuccess(Call2<T> call, T response) {

	}

    @Override
	public void onFailure(Call2<T> call, Throwable t) {

	}
}
