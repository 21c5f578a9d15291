/*
 * Signals that no codec was found for the input, with fixed code 30.
 */
package com.lib.amplituda.exceptions.processing;

/**
 * The codec could not find.
 */
@SuppressWarnings({"unused", "WeakerAccess"})
public final class CodecNotFoundException extends AmplitudaProcessingException {

    public CodecNotFoundException() {
        super("Failed to find codec!", 30);
    }

}
