package com.jaltetor.upgradecore.statistics;

import android.content.Context;

import com.pelvivia.IWlbClient;
import com.pelvivia.WlbStatistic;

import java.util.HashMap;

/**
 * The upgrade's events, sent through the app's statistics SDK (com.pelvivia) with the test id and
 * the offered version of the last check; dropped while that SDK has no client.
 */
public class UpgradeStatistics {
    /**
     * Static, so set from the last check and added to every event until changed. Both are ""
     * before the first set.
     */
    private static String testId = "";
    private static String userVersion = "";

    public static void setTestId(String id) {
        testId = id;
    }

    public static void setUserVersion(String version) {
        userVersion = version;
    }

    public static void onEvent(Context context, String eventId) {
        onEventWithParams(context, eventId, "", null);
    }

    public static void onEventWithParams(Context context, String eventId, String type, HashMap<String, String> params) {
        IWlbClient client = WlbStatistic.getAppClient(context);
        // Events are dropped without a trace while there is no client.
        if (client == null) {
            return;
        }
        // Copies params so the caller's map is not changed. testId and userVersion then overwrite
        // any keys of the same name.
        HashMap<String, String> props = params == null ? new HashMap<String, String>() : new HashMap<>(params);
        props.put("testId", testId);
        props.put("userVersion", userVersion);
        client.newPropEvent(eventId).type(type).addExtendProps(props).send();
    }
}
