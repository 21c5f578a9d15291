package com.lib.amplituda.exceptions.processing;

/**
 * When an invalid format is passed in the parameters
 */
@SuppressWarnings({"unused", "WeakerAccess"})
public final class InvalidParameterFlagException extends AmplitudaProcessingException {

    public InvalidParameterFlagException() {
        // Fixed code 38, for an unrecognised format flag in the parameters.
        super("Invalid format passed in the parameters! Please read documentation", 38);
    }
}
