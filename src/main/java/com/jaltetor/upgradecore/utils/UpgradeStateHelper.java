package com.jaltetor.upgradecore.utils;

import android.text.TextUtils;

import com.jaltetor.commonlib.utils.PackageUtil;
import com.jaltetor.commonlib.utils.SPUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * The app version's first start time and the time the user last declined the upgrade (the
 * check's first_start_time and ignore_time), and the server's need_update list.
 */
public class UpgradeStateHelper {

    /**
     * Prefixed with the version code, e.g. "57_ignore_time", so each app version starts with fresh
     * state.
     */
    private static String key(String name) {
        return PackageUtil.getVersionCode() + "_" + name;
    }

    public static void init() {
        // Written only once per version code. Later calls keep the first time.
        if (SPUtil.getValue(key("first_start_time"), 0L) == 0L) {
            SPUtil.setValue(key("first_start_time"), System.currentTimeMillis());
        }
    }

    public static void recordDialogCancel() {
        SPUtil.setValue(key("ignore_time"), System.currentTimeMillis());
    }

    /** Forgets the decline, e.g. when only the download over mobile data was declined. */
    public static void resetState() {
        SPUtil.remove(key("ignore_time"));
    }

    /** The version codes of a comma-separated list such as need_update ("12,13"). */
    public static List<String> parseVersionList(String versions) {
        // Never null. "12, ,13" gives ["12", "13"], and null or "" gives an empty list.
        List<String> list = new ArrayList<>();
        if (!TextUtils.isEmpty(versions)) {
            for (String version : versions.split(",")) {
                if (!TextUtils.isEmpty(version.trim())) {
                    list.add(version.trim());
                }
            }
        }
        return list;
    }

    public static boolean containsVersion(List<String> versions, String version) {
        // Exact string match, so "012" does not match "12". A null list gives false.
        return versions != null && versions.contains(version);
    }
}
