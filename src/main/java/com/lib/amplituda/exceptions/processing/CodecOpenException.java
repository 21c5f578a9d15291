package com.lib.amplituda.exceptions.processing;

/**
 * Failed to open codec for decoding
 */
@SuppressWarnings({"unused", "WeakerAccess"})
public final class CodecOpenException extends AmplitudaProcessingException {

    public CodecOpenException() {
        // Fixed code 35; message and code are the same for every instance.
        super("Failed to open codec!", 35);
    }

}
