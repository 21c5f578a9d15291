package com.lib.amplituda.exceptions.processing;

/**
 * Failed to submit a packet for decoding
 */
@SuppressWarnings({"unused", "WeakerAccess"})
public final class PacketSubmittingException extends AmplitudaProcessingException {

    public PacketSubmittingException() {
        // Fixed code 34; every instance carries the same message and code.
        super("Error submitting a packet for decoding!", 34);
    }
}
