/*
 * Stores whether the privacy agreement was accepted as one boolean in the "main" MmkvStore; reads
 * return false until setPrivacyAgreed stores a value.
 */
package privacy;

import com.lib.base.util.MmkvStore;

public class PrivacyPrefs {
    private static final String MAIN_SP = "main";

    private static final String PERMISSION_PRIVACY_SUCCESS = "permission_privacy_success";

    public static boolean isPrivacyAgreed() {
        return MmkvStore.getBoolIn(MAIN_SP, PERMISSION_PRIVACY_SUCCESS, false);
    }

    public static void setPrivacyAgreed(boolean agreed) {
        MmkvStore.putBoolIn(MAIN_SP, PERMISSION_PRIVACY_SUCCESS, agreed);
    }
}
