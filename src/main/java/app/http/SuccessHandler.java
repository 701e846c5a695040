/*
 * Final success step of a call. With no callback it does nothing; a null result is reported as an
 * SdkException failure, and any other result goes to onSuccess.
 */
package app.http;

import app.error.SdkException;
import io.reactivex.functions.Consumer;

public class SuccessHandler implements Consumer<Object> {

    public final CallState state;

    public SuccessHandler(CallState state) {
        this.state = state;
    }

    @Override
    public void accept(Object o) throws Exception {
        if (null == state.callback) {
            return;
        }
        if (null == o) {
            state.callback.onFailure(state.call, new SdkException("response is null"));
        } else {
            state.callback.onSuccess(state.call, o);
        }
    }
}
