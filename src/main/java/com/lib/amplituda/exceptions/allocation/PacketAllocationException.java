/*
 * Signals that a packet could not be allocated, with fixed error code 11.
 */
package com.lib.amplituda.exceptions.allocation;

/**
 * Failed allocate packet
 */
@SuppressWarnings({"unused", "WeakerAccess"})
public final class PacketAllocationException extends AmplitudaAllocationException {

    public PacketAllocationException() {
        super("Could not allocate packet!", 11);
    }

}
