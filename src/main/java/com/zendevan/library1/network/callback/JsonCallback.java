package com.zendevan.library1.network.callback;

import com.google.gson.Gson;

import java.io.IOException;

import okhttp3.Response;

/**
 * Reads the body as JSON of the callback's own type argument.
 */
public class JsonCallback<T> extends ResultCallback<T> {
    @Override
    public T parseNetworkResponse(Response response) throws IOException {
        // The body is read whole here, before the manager closes the response; the type comes from
        // responseType().
        return new Gson().fromJson(response.body().string(), responseType());
    }
}
