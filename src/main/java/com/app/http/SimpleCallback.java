/*
 * Callback with empty bodies for both methods, so subclasses override only the events they need.
 */
package com.app.http;

public abstract class SimpleCallback<T> implements Callback<T> {
    @Override
    public void onResponse(Call<T> call, T response) {

    }

    @Override
    public void onFailure(Call<T> call, Throwable throwable) {

    }
}
