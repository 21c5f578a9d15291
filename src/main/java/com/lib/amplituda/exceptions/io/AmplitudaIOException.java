/*
 * Groups input-reading failures; subclasses pass a fixed message and numeric code to
 * AmplitudaException.
 */
package com.lib.amplituda.exceptions.io;

import com.lib.amplituda.exceptions.AmplitudaException;

/**
 * Problems reading file
 */
@SuppressWarnings({"unused", "WeakerAccess"})
public class AmplitudaIOException extends AmplitudaException {

    public AmplitudaIOException(String message, int error) {
        super(message, error);
    }

}
