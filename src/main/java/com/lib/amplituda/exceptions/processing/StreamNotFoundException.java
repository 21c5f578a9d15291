package com.lib.amplituda.exceptions.processing;

/**
 * The stream could not find in the file
 */
@SuppressWarnings({"unused", "WeakerAccess"})
public final class StreamNotFoundException extends AmplitudaProcessingException {

    public StreamNotFoundException() {
        // Fixed code 31, distinct from 32, which is used for missing stream information.
        super("Could not find stream in the input file!", 31);
    }

}
