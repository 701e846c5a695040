package com.app.http;

/**
 * onResponse gets the parsed result, onFailure the error; both get the call.
 */
public interface Callback<T> {
    void onResponse(Call<T> call, T response);

    void onFailure(Call<T> call, Throwable throwable);
}
