package com.lib.amplituda;

import java.util.List;

/**
 * Stands in for the Amplituda library's result: the amplitudes of the processed input.
 */
public class AmplitudaResult<T> {

    private final List<Integer> amplitudes;

    AmplitudaResult(List<Integer> amplitudes) {
        this.amplitudes = amplitudes;
    }

    public List<Integer> amplitudesAsList() {
        return amplitudes;
    }
}
