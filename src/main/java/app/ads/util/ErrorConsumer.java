/*
 * Rx error consumer that turns any Throwable into a ListCallback failure and drops the error
 * itself. A null callback makes it a no-op.
 */
package app.ads.util;

import io.reactivex.functions.Consumer;

public final class ErrorConsumer<T> implements Consumer<Throwable> {
    public final ListCallback callback;

    public ErrorConsumer(ListCallback callback) {
        this.callback = callback;
    }

    @Override
    public void accept(Throwable throwable) {
        if (callback != null) {
            callback.onFailed();
        }
    }
}
