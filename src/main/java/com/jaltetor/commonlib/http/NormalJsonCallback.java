package com.jaltetor.commonlib.http;

import com.google.gson.Gson;
import com.jaltetor.upgradecore.bean.CommonResponse;

/**
 * Callback of HttpManager's requests: the upgrade server's JSON answer, read into a
 * CommonResponse (null when it can't be read), or an error code and message.
 */
public abstract class NormalJsonCallback {

    public abstract void onBaseSuccess(Object data);

    public abstract void onError(int code, String message);

    /**
     * Package-private, so only HttpManager calls it, off the main thread. A body Gson can't read
     * gives null, which still goes to onBaseSuccess.
     */
    Object convert(String body) {
        try {
            return new Gson().fromJson(body, CommonResponse.class);
        } catch (RuntimeException e) {
            e.printStackTrace();
            return null;
        }
    }
}
