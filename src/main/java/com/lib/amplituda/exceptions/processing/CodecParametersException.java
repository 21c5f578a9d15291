package com.lib.amplituda.exceptions.processing;

/**
 * Failed to copy codec params to the codec context
 */
@SuppressWarnings({"unused", "WeakerAccess"})
public final class CodecParametersException extends AmplitudaProcessingException {

    public CodecParametersException() {
        // Fixed code 33; carries no detail about which parameter failed.
        super("Failed to copy codec parameters to decoder context!", 33);
    }
}
