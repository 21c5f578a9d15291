package com.lib.amplituda.callback;

import com.lib.amplituda.AmplitudaResult;

/**
 * Generic interface to get result with success
 * @param <T> Type of your output data
 */
@SuppressWarnings({"unused", "WeakerAccess"})
public interface AmplitudaSuccessListener<T> {

    // Called with the result wrapped in AmplitudaResult and typed by T.
    void onSuccess(AmplitudaResult<T> result);

}
