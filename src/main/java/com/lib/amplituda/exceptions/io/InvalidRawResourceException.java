package com.lib.amplituda.exceptions.io;

/**
 * Invalid raw resource passed as input file
 */
@SuppressWarnings({"unused", "WeakerAccess"})
public final class InvalidRawResourceException extends AmplitudaIOException {

    public InvalidRawResourceException() {
        // Fixed code 22, for a raw resource unusable as input audio.
        super("Invalid raw resource. Could not use file as input audio!", 22);
    }

}
