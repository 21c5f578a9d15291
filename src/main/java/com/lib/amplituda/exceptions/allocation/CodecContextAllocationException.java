/*
 * Signals that a codec context could not be allocated, using a fixed message and error code 12.
 */
package com.lib.amplituda.exceptions.allocation;

/**
 * Failed allocate codec context
 */
@SuppressWarnings({"unused", "WeakerAccess"})
public final class CodecContextAllocationException extends AmplitudaAllocationException {

    public CodecContextAllocationException() {
        super("Failed to allocate the codec context!", 12);
    }

}
