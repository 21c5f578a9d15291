/*
 * Key names under which login settings are stored; changing a string leaves values saved under the
 * old name unread.
 */
package com.zendevan.library1.util;

public interface PreferenceKeys {
    String KEY_LOGIN_CONFIG = "loginConfigV3";
    String KEY_LOGIN_ACCOUNT = "KEY_LOGIN_ACCOUNTv3";
    String KEY_LOGIN_PHONE = "KEY_LOGIN_PHONEv3";
    String KEY_AGREE_PROTOCOL = "agreeProtocolv3";
    String KEY_SY_ERROR = "initSyErrorv3";
}
