package com.pelvivia.util;

/**
 * The user's privacy consent as the app submitted it (WlbConfigure.submitPolicyGrantResult).
 */
public class PrivacyUtils {

    /**
     * False until the app submits a grant result.
     */
    public static boolean granted;

    public static boolean getUserPrivacyGrant() {
        return granted;
    }
}
