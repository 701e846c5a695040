package app.net.client;

import app.http.CallFunction;
import app.http.CallState;
import app.http.ErrorDispatcher;
import app.http.FailureHandler;
import app.http.SuccessHandler;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * Bridges OkHttp callbacks to the listener, which must also be a CallState or the cast below
 * fails.
 */
public class ResponseCallback implements Callback {
    public final CallbackTarget listener;

    public ResponseCallback(final HttpClient client, final CallbackTarget listener) {
        super();
        this.listener = listener;
    }

    @Override
    public void onFailure(final Call call, final IOException e) {
        CallbackTarget listener = this.listener;
        if (listener != null) {
            CallState state = (CallState)listener;
            // Failures are delivered on the main thread; nothing happens
            // when there is no listener.
            Observable.just((Object) e).observeOn(AndroidSchedulers.mainThread()).subscribe(new FailureHandler(state));
        }
    }

    @Override
    public void onResponse(final Call call, final Response response) {
        CallbackTarget listener = this.listener;
        if (listener != null) {
            ResponseBodyWrapper wrapper = new ResponseBodyWrapper(response.body(), response.headers());
            CallState state = (CallState)listener;
            // The body is read and mapped on a background scheduler, then results and errors are
            // delivered on the main thread.
            Observable.just(wrapper).observeOn(Schedulers.io()).map(new CallFunction(state)).observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new SuccessHandler(state), new ErrorDispatcher(state));
        }
    }
}
