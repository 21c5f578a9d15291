package com.lib.amplituda;

import com.lib.amplituda.callback.AmplitudaErrorListener;
import com.lib.amplituda.exceptions.AmplitudaException;

import java.util.Collections;
import java.util.List;

/**
 * Stands in for the Amplituda library's processing output: the amplitudes, or the error that
 * stopped the processing (then the list is empty).
 */
public class AmplitudaProcessingOutput<T> {

    private final List<Integer> amplitudes;
    private final AmplitudaException error;

    AmplitudaProcessingOutput(List<Integer> amplitudes, AmplitudaException error) {
        this.amplitudes = amplitudes == null ? Collections.emptyList() : amplitudes;
        this.error = error;
    }

    public AmplitudaResult<T> get(AmplitudaErrorListener listener) {
        if (error != null && listener != null) {
            listener.onError(error);
        }
        return new AmplitudaResult<>(amplitudes);
    }
}
