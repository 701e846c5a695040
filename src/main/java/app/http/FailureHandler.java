/*
 * Passes an error straight to the CallState's callback on the calling thread; the callback must be
 * non-null, because it is called without a check.
 */
package app.http;

import io.reactivex.functions.Consumer;

public class FailureHandler implements Consumer<Object> {
    public final CallState state;

    public FailureHandler(CallState state) {
        this.state = state;
    }

    @Override
    public void accept(Object o) {
        final Throwable t = (Throwable) o;
        state.callback.onFailure(state.call, t);
    }
}
