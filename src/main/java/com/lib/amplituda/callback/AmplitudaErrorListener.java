package com.lib.amplituda.callback;

import com.lib.amplituda.exceptions.AmplitudaException;

/**
 * Generic interface to get errors that occurred during processing
 */
@SuppressWarnings({"unused", "WeakerAccess"})
public interface AmplitudaErrorListener {

    // Receives the specific exception subclass, whose error code identifies the failure.
    void onError(AmplitudaException exception);

}
