/*
 * Keeps at most one ignored version name in SPUtil, so marking a new version replaces the old one.
 */
package com.jaltetor.upgradecore.utils;

import android.text.TextUtils;

import com.jaltetor.commonlib.utils.SPUtil;
import com.jaltetor.upgradecore.constant.UpdateConstant;

/**
 * The version the user chose to ignore ("ignore this version"); automatic checks don't offer it.
 */
public class IgnoreVersionHelper {

    public static boolean isVersionIgnored(String userVersion) {
        // A null or empty name is never treated as ignored.
        return !TextUtils.isEmpty(userVersion)
                && userVersion.equals(SPUtil.getValue(UpdateConstant.CACHE_KEY_IGNORE_VERSION, ""));
    }

    public static void setVersionIgnored(String userVersion, boolean ignored) {
        if (ignored) {
            SPUtil.setValue(UpdateConstant.CACHE_KEY_IGNORE_VERSION, userVersion);
        } else if (isVersionIgnored(userVersion)) {
            SPUtil.remove(UpdateConstant.CACHE_KEY_IGNORE_VERSION);
        }
    }
}
