/*
 * Groups allocation failures. Each subclass here passes a fixed message and a code from 10 to 12
 * through this constructor.
 */
package com.lib.amplituda.exceptions.allocation;

import com.lib.amplituda.exceptions.AmplitudaException;

/**
 * When data allocation fails from native
 */
@SuppressWarnings({"unused", "WeakerAccess"})
public class AmplitudaAllocationException extends AmplitudaException {

    public AmplitudaAllocationException(String message, int errorCode) {
        super(message, errorCode);
    }

}
