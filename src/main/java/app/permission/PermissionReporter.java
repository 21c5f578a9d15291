/*
 * Builds '#'-joined event names for permission prompts, their warning and setting dialogs, launch
 * guide pages and the privacy dialog, and passes each name to the statistics client. Every public
 * report method builds a string from the prefix, separator and suffix constants and calls
 * sendEvent. sendEvent drops a null context, an empty name and any name whose lower-case form is
 * in knownEvents. The launch-time names depend on the shared showPermissionGuide flag, so
 * loadGuideSetting should run first. The sceneId argument chooses between launch naming and
 * runtime naming.
 */
package app.permission;

import android.content.Context;
import android.text.TextUtils;

import com.pelvivia.IWlbClient;
import com.pelvivia.WlbStatistic;

import java.util.Arrays;

import permission.util.Logger;

/**
 * 权限场景三级埋点统计
 */
public class PermissionReporter {
    /**
     * Private constructor; the class is used only through its static members.
     */
    private PermissionReporter() {

    }

    /**
     * Used when sceneId is 0 and the guide flag is true. normalLaunchPrefix replaces it when the
     * flag is false, and runtimePrefix is used for any non-zero sceneId.
     */
    private static final String firstLaunchPrefix = "first_launch#";
    private static final String normalLaunchPrefix = "normal_launch#";
    private static final String runtimePrefix = "runtime#";

    private static final String callAuthor = "call_author";
    private static final String authorSuccess = "author_success";
    /**
     * Public dialog names that callers pass as dialogName. For example, settingDialog in
     * reportDialogShow yields "runtime#setting_dialog#show#..." for a runtime scene.
     */
    public static final String warningDialog = "warning_dialog";
    public static final String settingDialog = "setting_dialog";

    /**
     * Action segments placed right after the launch or runtime prefix; goSettingPrefix is always
     * followed by grantedPrefix or deniedPrefix.
     */
    private static final String requestPrefix = "request#";
    private static final String grantedPrefix = "granted#";
    private static final String deniedPrefix = "denied#";
    private static final String goSettingPrefix = "go_setting#";
    private static final String foreverDeniedPrefix = "forever_denied#";

    /**
     * Placed between the dialog name (plus any click key) and the permission's last segment.
     */
    private static final String showSeparator = "#show#";
    private static final String clickSeparator = "#click#";

    /**
     * Suffixes that callers pass as clickKey or dialogName. They already begin with '#', so they
     * join without another separator: warningDialog + knownSuffix + "#click" gives
     * "warning_dialog#known#click".
     */
    public static final String closeSuffix = "#close";
    public static final String warningDialogSuffix = "#warning_dialog";
    public static final String goSettingSuffix = "#go_setting";
    public static final String notSettingSuffix = "#not_setting";
    public static final String knownSuffix = "#known";

    /**
     * reportPrivacyAgree joins privacyDialog and agreeSuffix into "privacy_dialog#agree".
     */
    public static final String privacyDialog = "privacy_dialog";
    public static final String agreeSuffix = "#agree";
    public static final String disagreeSuffix = "#disagree";
    public static final String teenagerSuffix = "#teenager";
    public static final String protocolSuffix = "#protocol";
    public static final String privacySummarySuffix = "#privacySummary";

    public static final String privacyWarningDialog = "privacy_warning_dialog";
    public static final String privacySuffix = "#privacy";

    /**
     * Event names that sendEvent never sends. The entries are lower case and are compared with the
     * lower-cased event, so a segment such as ACCESS_FINE_LOCATION still matches. All entries are
     * runtime events for the coarse and fine location permissions.
     */
    private static final String[] knownEvents = new String[]{
            "runtime#denied#access_coarse_location",
            "runtime#denied#access_coarse_location#warning_dialog",
            "runtime#go_setting#granted#access_fine_location",
            "runtime#denied#access_fine_location",
            "runtime#denied#access_fine_location#warning_dialog",
            "runtime#forever_denied#access_coarse_location",
            "runtime#forever_denied#access_fine_location",
            "runtime#go_setting#denied#access_coarse_location",
            "runtime#go_setting#denied#access_fine_location",
            "runtime#forever_denied#access_fine_location",
            "runtime#go_setting#denied#access_coarse_location",
            "runtime#go_setting#denied#access_fine_location",
            "runtime#granted#access_fine_location#warning_dialog",
            "runtime#request#access_coarse_location",
            "runtime#request#access_coarse_location#warning_dialog",
            "runtime#request#access_fine_location",
            "runtime#request#access_fine_location#warning_dialog",
            "runtime#setting_dialog#go_setting#click#access_coarse_location",
            "runtime#setting_dialog#go_setting#click#access_fine_location",
            "runtime#setting_dialog#not_setting#click#access_coarse_location",
            "runtime#setting_dialog#not_setting#click#access_fine_location",
            "runtime#setting_dialog#show#access_coarse_location",
            "runtime#setting_dialog#show#access_fine_location",
            "runtime#warning_dialog#known#click#access_coarse_location",
            "runtime#warning_dialog#known#click#access_fine_location",
            "runtime#warning_dialog#show#access_coarse_location",
            "runtime#warning_dialog#show#access_fine_location",
            "runtime#go_setting#granted#access_coarse_location",
            "runtime#granted#access_coarse_location",
            "runtime#granted#access_coarse_location#warning_dialog",
            "runtime#granted#access_fine_location"
    };

    /**
     * Chooses between first_launch# (true) and normal_launch# (false) for sceneId 0. It is set
     * only by loadGuideSetting and stays false until that runs.
     */
    private static boolean showPermissionGuide;

    /**
     * A null context, an empty event or a null client each end the call without sending. The event
     * is logged only after onEvent has been called.
     */
    private static void sendEvent(Context context, String event) {
        if (context == null || TextUtils.isEmpty(event)) {
            return;
        }
        // A linear scan through a fixed-size list view of the array. Example:
        // "runtime#request#ACCESS_FINE_LOCATION#warning_dialog" lower-cases to a listed entry, so
        // nothing is sent.
        if (Arrays.asList(knownEvents).contains(event.toLowerCase())) {
            return;
        }
        IWlbClient statisticCore = WlbStatistic.getAppClient(context);
        if (statisticCore != null) {
            statisticCore.onEvent(event);
            Logger.log(event);
        }
    }

    /**
     * Returns the text after the last '.', so "android.permission.ACCESS_FINE_LOCATION" gives
     * "ACCESS_FINE_LOCATION" and a name with no dot comes back whole. Null, empty or dots-only
     * input gives null, which string concatenation in the callers turns into the text "null".
     */
    private static String lastSegment(String permission) {
        if (TextUtils.isEmpty(permission)) {
            return null;
        }
        try {
            String[] segments = permission.split("\\.");
            String lastSegment = null;
            if (segments != null && segments.length > 0) {
                lastSegment = segments[segments.length - 1];
            }
            return lastSegment;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 加载开关
     */
    public static void loadGuideSetting() {
        // The default is true, so with no stored value the first_launch# prefix is used.
        showPermissionGuide = PermissionSp.getBoolean("show_permission_guide_key", true);
    }

    /**
     * 统计-引导页面上报-首次引导页面
     *
     * @param context 上下文
     */
    public static void reportCallAuthor(Context context) {
        // Produces "first_launch#call_author" or "normal_launch#call_author", depending on the
        // flag.
        sendEvent(context, showPermissionGuide ? firstLaunchPrefix + callAuthor : normalLaunchPrefix + callAuthor);
    }

    /**
     * 统计-引导页面上报-首次引导页面
     *
     * @param context 上下文
     */
    public static void reportAuthorSuccess(Context context) {
        // Same pattern as reportCallAuthor, but with the author_success action.
        sendEvent(context, showPermissionGuide ? firstLaunchPrefix + authorSuccess : normalLaunchPrefix + authorSuccess);
    }

    /**
     * 统计-场景1-用户首次启动app的场景下用户的操作
     *
     * @param context    上下文
     * @param permission 权限
     * @param dialogName 弹窗名字
     * @param sceneId    sceneId
     */
    public static void reportDialogShow(Context context, String permission, String dialogName, int sceneId, String sceneTag) {
        // With sceneId 0 the name is prefix + dialogName + "#show#" + permission segment, and
        // sceneTag is ignored. Any other sceneId uses runtime# and appends "#" + sceneTag when the
        // tag is non-empty. Example: settingDialog, ACCESS_FINE_LOCATION, sceneId 2 and tag "x"
        // give "runtime#setting_dialog#show#ACCESS_FINE_LOCATION#x".
        sendEvent(context, sceneId == 0 ? (showPermissionGuide ? firstLaunchPrefix + dialogName + showSeparator
                + lastSegment(permission) : normalLaunchPrefix + dialogName + showSeparator + lastSegment(permission))
                : runtimePrefix + dialogName + showSeparator + lastSegment(permission) + (TextUtils.isEmpty(sceneTag) ? "" : "#" + sceneTag));
    }

    /**
     * 统计-场景1-用户首次启动app的场景下用户的操作
     *
     * @param context    上下文
     * @param dialogName 弹窗名字
     * @param clickKey   点击行为-判断用户操作行为
     */
    public static void reportClick(Context context, String dialogName, String clickKey) {
        // Adds no prefix, scene or permission. A null dialogName or clickKey appears in the name
        // as the text "null".
        sendEvent(context, dialogName + clickKey + "#click");
    }

    /**
     * 统计-场景2-权限拒绝&授予
     *
     * @param context    上下文
     * @param dialogName 弹窗名字
     * @param sceneId    sceneId
     */
    public static void reportGranted(Context context, String dialogName, String permission, int sceneId, String sceneTag) {
        // Here the permission segment comes before dialogName with no separator, so a dialogName
        // such as warningDialogSuffix supplies its own '#'. The sceneId and sceneTag rules match
        // reportDialogShow.
        sendEvent(context, sceneId == 0 ? (showPermissionGuide ? firstLaunchPrefix + grantedPrefix + lastSegment(permission) + dialogName : normalLaunchPrefix + grantedPrefix + lastSegment(permission) + dialogName)
                : runtimePrefix + grantedPrefix + lastSegment(permission) + dialogName + (TextUtils.isEmpty(sceneTag) ? "" : "#" + sceneTag));
    }

    /**
     * 统计-场景2-权限拒绝&授予
     *
     * @param context    上下文
     * @param dialogName 弹窗名字
     * @param sceneId    sceneId
     */
    public static void reportDenied(Context context, String dialogName, String permission, int sceneId, String sceneTag) {
        // Same layout as reportGranted with denied#. Example: a runtime call with
        // ACCESS_COARSE_LOCATION and warningDialogSuffix gives
        // "runtime#denied#ACCESS_COARSE_LOCATION#warning_dialog", which knownEvents filters out.
        sendEvent(context, sceneId == 0 ? (showPermissionGuide ? firstLaunchPrefix + deniedPrefix + lastSegment(permission) + dialogName : normalLaunchPrefix + deniedPrefix + lastSegment(permission) + dialogName)
                : runtimePrefix + deniedPrefix + lastSegment(permission) + dialogName + (TextUtils.isEmpty(sceneTag) ? "" : "#" + sceneTag));
    }

    /**
     * 统计-场景2-权限拒绝&授予
     *
     * @param context    上下文
     * @param dialogName 弹窗名字
     * @param sceneId    sceneId
     */
    public static void reportRequest(Context context, String dialogName, String permission, int sceneId, String sceneTag) {
        // Same layout as reportGranted, with the request# action.
        sendEvent(context, sceneId == 0 ? (showPermissionGuide ? firstLaunchPrefix + requestPrefix + lastSegment(permission) + dialogName : normalLaunchPrefix + requestPrefix + lastSegment(permission) + dialogName)
                : runtimePrefix + requestPrefix + lastSegment(permission) + dialogName + (TextUtils.isEmpty(sceneTag) ? "" : "#" + sceneTag));
    }

    /**
     * 统计-场景2-权限拒绝&授予
     *
     * @param context    上下文
     * @param permission 权限
     * @param dialogName 弹窗名字
     * @param clickKey   点击行为
     * @param sceneId    sceneId
     */
    public static void reportSettingClick(Context context, String permission, String dialogName, String clickKey, int sceneId, String sceneTag) {
        // Joins dialogName and clickKey directly, then adds "#click#" and the permission segment.
        // For example, settingDialog with goSettingSuffix at runtime gives
        // "runtime#setting_dialog#go_setting#click#ACCESS_FINE_LOCATION", which is filtered.
        sendEvent(context, sceneId == 0 ? (showPermissionGuide ? firstLaunchPrefix + dialogName + clickKey + clickSeparator + lastSegment(permission) : normalLaunchPrefix + dialogName + clickKey + clickSeparator + lastSegment(permission))
                : runtimePrefix + dialogName + clickKey + clickSeparator + lastSegment(permission) + (TextUtils.isEmpty(sceneTag) ? "" : "#" + sceneTag));
    }

    /**
     * 统计-场景2-权限拒绝&授予
     *
     * @param context    上下文
     * @param dialogName 弹窗名字
     * @param sceneId    sceneId
     */
    public static void reportForeverDenied(Context context, String dialogName, String permission, int sceneId, String sceneTag) {
        // Same layout as reportGranted, with forever_denied#.
        sendEvent(context, sceneId == 0 ? (showPermissionGuide ? firstLaunchPrefix + foreverDeniedPrefix + lastSegment(permission) + dialogName : normalLaunchPrefix + foreverDeniedPrefix + lastSegment(permission) + dialogName)
                : runtimePrefix + foreverDeniedPrefix + lastSegment(permission) + dialogName + (TextUtils.isEmpty(sceneTag) ? "" : "#" + sceneTag));
    }

    /**
     * 统计-场景2-权限拒绝&授予
     *
     * @param context 上下文
     * @param sceneId sceneId
     */
    public static void reportGoSettingGranted(Context context, String permission, int sceneId, String sceneTag) {
        // Takes no dialogName: the name is prefix + "go_setting#granted#" + permission segment,
        // plus "#" + sceneTag for a runtime scene when a tag is present.
        sendEvent(context, sceneId == 0 ? (showPermissionGuide ? firstLaunchPrefix + goSettingPrefix + grantedPrefix + lastSegment(permission) : normalLaunchPrefix + goSettingPrefix + grantedPrefix + lastSegment(permission))
                : runtimePrefix + goSettingPrefix + grantedPrefix + lastSegment(permission) + (TextUtils.isEmpty(sceneTag) ? "" : "#" + sceneTag));
    }

    /**
     * 统计-场景2-权限拒绝&授予
     *
     * @param context 上下文
     * @param sceneId sceneId
     */
    public static void reportGoSettingDenied(Context context, String permission, int sceneId, String sceneTag) {
        // Mirrors reportGoSettingGranted, with denied# after go_setting#.
        sendEvent(context, sceneId == 0 ? (showPermissionGuide ? firstLaunchPrefix + goSettingPrefix + deniedPrefix + lastSegment(permission) : normalLaunchPrefix + goSettingPrefix + deniedPrefix + lastSegment(permission))
                : runtimePrefix + goSettingPrefix + deniedPrefix + lastSegment(permission) + (TextUtils.isEmpty(sceneTag) ? "" : "#" + sceneTag));
    }

    /**
     * 用户隐私协议同意埋点
     *
     * @param context 上下文
     */
    public static void reportPrivacyAgree(Context context) {
        // Goes through sendEvent, so a null context drops the event.
        sendEvent(context, privacyDialog + agreeSuffix);
    }

    /**
     * Appends "#show" directly to actKey with no prefix; passing privacyWarningDialog gives
     * "privacy_warning_dialog#show".
     */
    public static void reportShow(Context context, String actKey) {
        sendEvent(context, actKey + "#show");
    }
}
