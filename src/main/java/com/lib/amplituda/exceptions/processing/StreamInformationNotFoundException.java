/*
 * Signals that stream information could not be read from the input, with fixed error code 32.
 */
package com.lib.amplituda.exceptions.processing;

/**
 * Stream info were not retrieved
 */
@SuppressWarnings({"unused", "WeakerAccess"})
public final class StreamInformationNotFoundException extends AmplitudaProcessingException {

    public StreamInformationNotFoundException() {
        super("Could not find stream information!", 32);
    }

}
