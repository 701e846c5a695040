/*
 * Receives an error from a request pipeline and re-emits it on the Android main thread. There, an
 * ErrorHandler built around this dispatcher passes it to the state's callback.
 */
package app.http;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

public class ErrorDispatcher implements Consumer<Object> {

    public final CallState state;

    public ErrorDispatcher(CallState state) {
        this.state = state;
    }

    @Override
    public void accept(Object o) {
        final Throwable t = (Throwable) o;
        // 切换到主线程回调失败
        Observable.just((Object) t).observeOn(AndroidSchedulers.mainThread()).subscribe(new ErrorHandler(this));
    }

}
