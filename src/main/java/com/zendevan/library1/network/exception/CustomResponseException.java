package com.zendevan.library1.network.exception;

/**
 * An error code and message answered by the server (or set for a local failure).
 */
public class CustomResponseException extends BaseNetException {
    /**
     * Kept as given; nothing here checks it against the shared code constants.
     */
    private final long code;

    public CustomResponseException(long code, String message) {
        super(message);
        this.code = code;
    }

    @Override
    public long getCode() {
        return code;
    }
}
