package com.pelvivia;

import com.pelvivia.internal.bean.BeanPrivacy;
import com.pelvivia.util.PrivacyUtils;
import com.pelvivia.util.WlbLogger;

import java.util.Set;

/**
 * Settings of the Wlb statistics SDK, given by the app before WlbStatistic.init. The features the
 * stand-in lacks (process monitor, traffic data, virtual and cheat APK checks, arrival interval,
 * activity black list, uid permission check) take their settings and ignore them.
 */
public class WlbConfigure {

    private static String mainChannel;
    private static BeanPrivacy privacyConfig;

    public static void setDebugEnable(boolean enable) {
        // Gates only the d and i output of WlbLogger; e is always written.
        WlbLogger.debug = enable;
    }

    public static void submitPolicyGrantResult(boolean granted) {
        // Read back through PrivacyUtils.getUserPrivacyGrant; false until submitted.
        PrivacyUtils.granted = granted;
    }

    public static void setMainChannel(String channel) {
        // The first non-empty value is also kept for good as the first-install channel by
        // WlbInfoUtils.
        mainChannel = channel;
    }

    static String getMainChannel() {
        return mainChannel;
    }

    public static void setProcessMonitorEnable(boolean enable) {
    }

    public static void setThirdAppsTrafficDataEnable(boolean enable) {
    }

    public static void setCheckVirtualApkEnable(boolean enable) {
    }

    public static void setCheatInstallApkDataEnable(boolean enable) {
    }

    public static void setAppArriveIntervalHours(int hours) {
    }

    public static void setActivityBlackList(Set<String> activities) {
    }

    public static void setCheckPermissionBeforeCreateUid(boolean check) {
    }

    public static void setPrivacyConfig(BeanPrivacy privacy) {
        privacyConfig = privacy;
    }

    public static BeanPrivacy getPrivacyConfig() {
        return privacyConfig;
    }

    /**
     * The server's switch for uploads; there is no server, so it stays on.
     */
    public static boolean isCommitSwitchEnable() {
        return true;
    }

    public static int getSendIntervalSeconds() {
        // A fixed interval of 60 s, that is 60000 ms.
        return 60;
    }

    /**
     * No recovery callback is set by the app.
     */
    public static WlbRecoveryCallback getRecoveryCallback() {
        // Always null, so callers must handle having no callback.
        return null;
    }
}
