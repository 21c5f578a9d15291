package com.zendevan.auth;

/**
 * The options of one pick or capture of an avatar, for the page that asked.
 */
public class ResultHolder {
    public final LoginCallback callback;
    public boolean cropEnabled;
    public boolean compressEnabled;

    public ResultHolder(LoginCallback callback) {
        this.callback = callback;
    }

    /**
     * Clears both options; the callback is final and kept.
     */
    public void reset() {
        cropEnabled = false;
        compressEnabled = false;
    }
}
