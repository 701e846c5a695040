/*
 * Main-thread end of ErrorDispatcher: it reaches the shared CallState through its parent and
 * reports the error as onFailure, skipping delivery when no callback was given.
 */
package app.http;

import io.reactivex.functions.Consumer;

public class ErrorHandler  implements Consumer<Object> {

    public final ErrorDispatcher parent;

    public ErrorHandler(ErrorDispatcher parent) {
        this.parent = parent;
    }

    @Override
    public void accept(Object o) {
        final Throwable t = (Throwable) o;
        if (null != parent.state.callback) {
            parent.state.callback.onFailure(parent.state.call, t);
        }
    }
}
