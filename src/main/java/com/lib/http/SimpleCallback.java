/*
 * Callback base that lets subclasses implement only onResponse; failures are ignored unless
 * onFailure is overridden.
 */
package com.lib.http;

public abstract class SimpleCallback<T> implements Callback<T> {
    @Override
    public abstract void onResponse(Call<T> call, T response);

    @Override
    public void onFailure(Call<T> call, Throwable throwable) {

    }

}
