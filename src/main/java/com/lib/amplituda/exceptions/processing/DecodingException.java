/*
 * Signals an unexpected failure while decoding, with a fixed message and code 37.
 */
package com.lib.amplituda.exceptions.processing;

/**
 * Unexpected error during decoding
 */
@SuppressWarnings({"unused", "WeakerAccess"})
public final class DecodingException extends AmplitudaProcessingException {

    public DecodingException() {
        super("Error during decoding!", 37);
    }
}
