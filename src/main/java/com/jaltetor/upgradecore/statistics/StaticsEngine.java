/*
 * Every public method goes through report, which builds a new parameter map and hands it, with an
 * event id and a type, to UpgradeStatistics. When a response is given, the map first gets the
 * offered version code and name, then the caller's alternating keys and values. Events are grouped
 * by stage, e.g. the start, end and result of a check all go out as "check" with a different
 * result value.
 */
package com.jaltetor.upgradecore.statistics;

import com.jaltetor.commonlib.utils.CommonUtil;
import com.jaltetor.upgradecore.bean.UnityUpdateResponse;

import java.util.HashMap;

/**
 * The upgrade run's steps as statistics events (UpgradeStatistics): the check, the dialogs, the
 * download and the install. manual tells a manual check, diff the diff package, force a forced
 * update; dialog clicks are 1 confirm, 2 close, 3 ignore this version.
 */
public class StaticsEngine {

    private static void report(String eventId, String type, UnityUpdateResponse response, String... keyValues) {
        HashMap<String, String> params = new HashMap<>();
        // The version fields are put in first, so a later pair with the same key replaces them.
        if (response != null) {
            params.put("tarVersionCode", response.getVersion());
            params.put("tarVersionName", response.getUser_version());
        }
        // Reads the arguments two at a time: an odd trailing key is dropped, and a repeated key
        // keeps its last value, e.g. ("result","start","result","end") sends result=end.
        for (int i = 0; i + 1 < keyValues.length; i += 2) {
            params.put(keyValues[i], keyValues[i + 1]);
        }
        // Always sends the library's own context, never one from the caller.
        UpgradeStatistics.onEventWithParams(CommonUtil.getContext(), eventId, type, params);
    }

    private static String from(boolean manual) {
        return manual ? "manual" : "auto";
    }

    public static void reportCheckStart(boolean manual) {
        report("check", from(manual), null, "result", "start");
    }

    public static void reportCheckEnd(boolean manual) {
        report("check", from(manual), null, "result", "end");
    }

    public static void reportCheckResult(boolean manual, boolean success, String reason) {
        // reason goes in as given; HashMap accepts a null reason as a null value.
        report("check", from(manual), null, "result", success ? "success" : "failure", "reason", reason);
    }

    public static void reportUpdateResult(boolean manual, boolean success, String reason) {
        // Same shape as reportCheckResult, but sent as the "request" event.
        report("request", from(manual), null, "result", success ? "success" : "failure", "reason", reason);
    }

    public static void reportUpdateDispatch(boolean manual) {
        report("dispatch", from(manual), null);
    }

    public static void reportInstallResult(UnityUpdateResponse response, boolean success) {
        // Sent with an empty type, as the install page isn't split by manual or forced.
        report("installpage", "", response, "result", success ? "success" : "failure");
    }

    public static void reportDialogShow(boolean force, UnityUpdateResponse response) {
        report("dialogshow", force ? "force" : "normal", response);
    }

    public static void reportDialogClick(boolean force, UnityUpdateResponse response, int button) {
        report("dialogclick", force ? "force" : "normal", response, "button", String.valueOf(button));
    }

    public static void reportDialogAction(boolean notWifi, String action) {
        // Any dialog other than the not-Wi-Fi one is reported with an empty type.
        report("dialogaction", notWifi ? "notwifi" : "", null, "action", action);
    }

    public static void onPopupIntercept(UnityUpdateResponse response, String reason) {
        report("intercept", "", response, "reason", reason);
    }

    public static void onDownloadStart(UnityUpdateResponse response, boolean diff) {
        report("download", diff ? "diff" : "full", response, "result", "start");
    }

    public static void onDownloadResult(UnityUpdateResponse response, boolean diff, boolean success, String reason) {
        report("download", diff ? "diff" : "full", response, "result", success ? "success" : "failure", "reason", reason);
    }

    public static void onMd5CheckResult(UnityUpdateResponse response, boolean diff, boolean success) {
        report("md5check", diff ? "diff" : "full", response, "result", success ? "success" : "failure");
    }

    public static void onVerifyFailed(UnityUpdateResponse response, String reason) {
        report("verify", "", response, "result", "failure", "reason", reason);
    }

    public static void onUrlError() {
        // No response is passed, so no version fields are added, and the type is empty, unlike the
        // "diff" or "full" of other download events.
        report("download", "", null, "result", "failure", "reason", "invalidurl");
    }
}
