package com.zendevan.common;

/**
 * Sign-in state shared by the login pages: the protocol box and whether a user is signed in.
 */
public class LoginStateHolder {
    /**
     * These flags are static, so they are shared by all login pages until the process ends.
     */
    private static boolean protocolAgreed;
    private static boolean protocolChecked;
    private static boolean loggedIn;

    public static boolean isProtocolAgreed() {
        return protocolAgreed;
    }

    public static void setProtocolAgreed(boolean agreed) {
        protocolAgreed = agreed;
    }

    public static boolean isProtocolChecked() {
        return protocolChecked;
    }

    /**
     * Changes the box only; agreement stays as set by setProtocolAgreed.
     */
    public static void setProtocolChecked(boolean checked) {
        protocolChecked = checked;
    }

    /**
     * The user agreed (or withdrew): both the agreement and the box follow.
     */
    public static void setProtocolStatus(boolean status) {
        protocolAgreed = status;
        protocolChecked = status;
    }

    public static void setLoggedIn(boolean signedIn) {
        loggedIn = signedIn;
    }
}
