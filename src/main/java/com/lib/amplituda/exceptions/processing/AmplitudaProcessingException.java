/*
 * Groups decoding-pipeline failures; each subclass passes its own fixed message and a code in the
 * 30s to AmplitudaException.
 */
package com.lib.amplituda.exceptions.processing;

import com.lib.amplituda.exceptions.AmplitudaException;

/**
 * Generic exception for processing errors.
 */
@SuppressWarnings({"unused", "WeakerAccess"})
public class AmplitudaProcessingException extends AmplitudaException {

    public AmplitudaProcessingException(String message, int errorCode) {
        super(message, errorCode);
    }

}
