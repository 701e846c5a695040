/*
 * Converts a raw response body into the request's expected type inside an RxJava chain. It uses
 * the converter and return type of the call held in the shared CallState, and passes the state's
 * sync flag as the converter's third argument.
 */
package app.http;

import app.error.SdkException;

import io.reactivex.exceptions.Exceptions;
import io.reactivex.functions.Function;

public class CallFunction implements Function<ResponseBody2, Object> {

    public final CallState state;

    public CallFunction(CallState state) {
        this.state = state;
    }

    @Override
    public Object apply(ResponseBody2 body2) {
        // Any conversion error is wrapped in SdkException. Exceptions.propagate then lets it leave
        // apply, which declares no checked exceptions.
        try {
            return state.call.request.converter.convert(body2, state.call.request.returnType, state.sync);
        } catch (Throwable e) {
            throw Exceptions.propagate(new SdkException(e));
        }
    }
}
