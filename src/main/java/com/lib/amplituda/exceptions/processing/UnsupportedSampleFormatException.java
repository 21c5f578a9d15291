package com.lib.amplituda.exceptions.processing;

/**
 * Sample format of file is not supported
 */
@SuppressWarnings({"unused", "WeakerAccess"})
public final class UnsupportedSampleFormatException extends AmplitudaProcessingException {

    public UnsupportedSampleFormatException() {
        // Fixed code 36; takes no arguments, so callers cannot add format details.
        super("Sample format is not supported!", 36);
    }
}
