/*
 * Receives the outcome of an enqueued Call: either the converted response or the failure.
 */
package com.lib.http;

public interface Callback<T> {
    void onResponse(Call<T> call, T response);

    void onFailure(Call<T> call, Throwable throwable);
}
