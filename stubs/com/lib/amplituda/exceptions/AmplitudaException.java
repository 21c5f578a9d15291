package com.lib.amplituda.exceptions;

/**
 * Stands in for the Amplituda library's base exception (the tree has its subclasses only).
 */
public class AmplitudaException extends Exception {

    public AmplitudaException(String message, int code) {
        super(message + " (code " + code + ")");
    }
}
