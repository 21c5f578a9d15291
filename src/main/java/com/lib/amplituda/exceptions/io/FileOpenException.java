/*
 * Signals that the input file could not be opened, with code 20.
 */
package com.lib.amplituda.exceptions.io;

/**
 * Failed open file
 */
@SuppressWarnings({"unused", "WeakerAccess"})
public final class FileOpenException extends AmplitudaIOException {

    public FileOpenException() {
        super("Could not open input file!", 20);
    }

}
