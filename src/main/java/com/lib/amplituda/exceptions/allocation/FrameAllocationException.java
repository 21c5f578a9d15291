/*
 * Signals that a frame could not be allocated, with fixed error code 10.
 */
package com.lib.amplituda.exceptions.allocation;

/**
 * Failed allocate frame
 */
@SuppressWarnings({"unused", "WeakerAccess"})
public final class FrameAllocationException extends AmplitudaAllocationException {

    public FrameAllocationException() {
        super("Could not allocate frame!", 10);
    }

}
