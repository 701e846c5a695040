/*
 * Runs an ApiRequest through the shared ProxyClient, either blocking or with a callback. Each run
 * first resets the request's params and this call's params map, then checks for an active network.
 * Next, prepareParams rebuilds the outgoing params, possibly wrapping them as encrypted data, and
 * writes them back into the request. The flag it returns travels to convertResponse, which hands
 * it to the request's Converter so the body is decrypted to match. Asynchronous results are
 * converted on the io scheduler and delivered to the Callback on the main thread.
 */
package com.app.http;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.collection.ArrayMap;

import com.google.gson.JsonSyntaxException;
import com.rj.app.AppContext;
import com.rj.http.exception.ConvertException;
import com.rj.http.security.SecJob;
import com.rj.http.wrap.InnerResponseCallback;
import com.app.util.JsonUtils;
import com.rj.util.analytics.EventTracker;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.exceptions.Exceptions;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.util.Map;

public class ProxyCall<T> implements Call<T> {
    /**
     * Sent as the version param next to the encrypted data.
     */
    private static final String VERSION = "1";

    protected ApiRequest request;
    /**
     * Scratch map that each execute, enqueue and getRequestParams call clears and refills.
     */
    protected Map<String, String> params = new ArrayMap<>();
    /**
     * Taken once per instance from the factory's static client.
     */
    protected ProxyClient client = ProxyClientFactory.getClient();

    @Override
    public Call<T> initialize(@NonNull ApiRequest request) {
        this.request = request;
        return this;
    }

    @Override
    public T execute() throws IOException, ConvertException {
        // Both maps are reset before building, so params from an earlier run are not added on top
        // of this one.
        resetState();
        if (!hasNetwork()) {
            throw new IOException("do not have active network");
        }

        boolean encrypt = prepareParams();

        try {
            ResponseBody body = client.execute(request);
            T response = convertResponse(body, encrypt);
            if (response == null) {
                // 空响应
                throw new ConvertException("response is null");
            }
            return response;
        } catch (Throwable throwable) {
            throw new ConvertException(throwable);
        }
    }

    @Override
    public void enqueue(@NonNull Callback<T> callback) {
        // A null callback makes the call a no-op, and no request is sent.
        if (callback == null) {
            return;
        }

        resetState();
        if (!hasNetwork()) {
            // 没有有效的网络连接
            callback.onFailure(this, new IOException("do not have active network"));
            return;
        }

        boolean encrypt = prepareParams();

        // encrypt is passed to the wrapper so the response is decoded the same way the request was
        // built.
        client.execute(request, wrapCallback(callback, encrypt));
    }

    @Override
    public String getUrl() {
        return request.getUrl();
    }

    @Override
    public Map<String, String> getRequestParams() {
        resetState();
        prepareParams();
        return params;
    }

    /**
     * Returns false when the connectivity lookup throws, so a failed lookup is treated as offline.
     */
    private boolean hasNetwork() {
        boolean hasNetwork = false;
        try {
            ConnectivityManager mConnectivity = (ConnectivityManager) AppContext.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo nInfo = mConnectivity.getActiveNetworkInfo();
            boolean isConnect;
            if (nInfo != null && nInfo.isConnected()) {
                isConnect = true;
            } else {
                isConnect = false;
            }
            hasNetwork = isConnect;
        } catch (Throwable e) {
        }
        return hasNetwork;
    }

    private void resetState() {
        // The request is reset too, because prepareParams writes its result into the request's
        // params.
        request.resetParams();
        params.clear();
    }

    /**
     * Chooses between two layouts. Async requests and non-zero kinds copy the request's params
     * unchanged and are never encrypted. Kind 0 wraps them as extraParamJson next to
     * postController, postMethod and commonParamJson, and encrypts when priority is 1. Example:
     * kind 0, priority 1 and params {a=1} end as {data=<encrypted JSON>, version=1}. Returns
     * whether encryption applied, or false if building threw.
     */
    protected boolean prepareParams() {
        boolean encrypt = false;
        try {
            if (request.getAsync()) {
                params.putAll(request.getParams());
            } else if (request.getKind() != 0) {
                params.putAll(request.getParams());
            } else {
                String controller = request.getContentType();
                if (!TextUtils.isEmpty(controller)) {
                    params.put("postController", controller);
                }
                String method2 = request.getCharset();
                if (!TextUtils.isEmpty(method2)) {
                    params.put("postMethod", method2);
                }
                // Always true here, since async requests take the first branch.
                if (!request.getAsync()) {
                    params.put("commonParamJson", CommonParams.build());
                }
                params.put("extraParamJson", JsonUtils.toJson(request.getParams()));
                encrypt = request.getPriority() == 1;
            }
        } catch (Throwable e) {
            // The map may be partly filled, and it is not written back to the request.
            return false;
        }
        if (encrypt) {
            try {
                String data = "";
                if (!params.isEmpty()) {
                    String extraParamJson = JsonUtils.toJson(params);
                    data = SecJob.encryptString(extraParamJson);
                    params.clear();
                }
                params.put("data", data);
                params.put("version", VERSION);
            } catch (Throwable e) {
                // On an encryption failure this returns true without copying params back into the
                // request.
                return true;
            }
        }
        try {
            // Replaces the request's params with the prepared map so the client sends the final
            // set.
            request.getParams().clear();
            request.getParams().putAll(params);
        } catch (Throwable e) {
        }
        return encrypt;
    }

    protected T convertResponse(ResponseBody body, boolean encrypt) throws ConvertException {
        try {
            // Delegates to the request's Converter with the declared response type. encrypt tells
            // it to decrypt the body first.
            return request.getConverter().convert(body, request.getResponseType(), encrypt);
        } catch (ConvertException throwable) {
            final Throwable cause = throwable.getCause();
            // Parse failures are reported to EventTracker with the URL and stack trace before
            // being rethrown. Other conversion errors are rethrown without tracking.
            if (cause instanceof JsonSyntaxException) {
                EventTracker.track("json_syntax_exception", request.getUrl() + "\r\n" + Log.getStackTraceString(throwable));
            }
            throw throwable;
        }
    }

    @SuppressLint("CheckResult")
    @NonNull
    private InnerResponseCallback wrapCallback(@NonNull final Callback<T> callback, final boolean encrypt) {
        InnerResponseCallback innerResponseCallback = new InnerResponseCallback() {

            @Override
            public void onResponse(ResponseBody body) {
                // Conversion runs on the io scheduler so parsing stays off the caller's thread.
                // The result is then observed on the main thread.
                Observable.just(body)
                        .subscribeOn(Schedulers.io())
                        /* 转换 */
                        .map(new Function<ResponseBody, T>() {
                            @Override
                            public T apply(ResponseBody body) throws Exception {
                                try {
                                    return convertResponse(body, encrypt);
                                } catch (Throwable throwable) {
                                    // Every conversion failure, including an existing
                                    // ConvertException, is wrapped again before it reaches the
                                    // error consumer.
                                    throw Exceptions.propagate(new ConvertException(throwable));
                                }
                            }
                        })
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Consumer<T>() {
                            @Override
                            public void accept(T response) throws Exception {
                                if (callback == null) {
                                    // 回调为空
                                    return;
                                }
                                if (response == null) {
                                    callback.onFailure(ProxyCall.this, new ConvertException("response is null"));
                                    return;
                                }
                                callback.onResponse(ProxyCall.this, response);
                            }
                        }, new Consumer() {
                            @Override
                            public void accept(@NonNull Object t) throws Exception {
                                handleError((Throwable) t);
                            }

                            private void handleError(@NonNull Throwable t) throws Exception {
                                // Conversion errors end up here and are delivered to
                                // callback.onFailure on the main thread.
                                Observable.just((Object) t)
                                        .observeOn(AndroidSchedulers.mainThread())
                                        .subscribe(new Consumer() {
                                            @Override
                                            public void accept(@NonNull Object t) throws Exception {
                                                handleError((Throwable) t);
                                            }

                                            private void handleError(@NonNull Throwable t) throws Exception {
                                                if (callback == null) {
                                                    return;
                                                }
                                                callback.onFailure(ProxyCall.this, t);
                                            }
                                        });
                            }
                        });
            }

            @Override
            public void onFailure(Throwable error) {
                // Transport failures are moved to the main thread before the callback runs.
                // callback is non-null because enqueue returns early on null.
                Observable.just((Object) error)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Consumer() {
                            @Override
                            public void accept(@NonNull Object t) throws Exception {
                                handleError((Throwable) t);
                            }

                            private void handleError(@NonNull Throwable t) throws Exception {
                                callback.onFailure(ProxyCall.this, t);
                            }
                        });
            }
        };
        return innerResponseCallback;
    }
}
