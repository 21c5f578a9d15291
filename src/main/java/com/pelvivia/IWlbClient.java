package com.pelvivia;

import org.json.JSONObject;

/**
 * The statistics client of one project (the app), from WlbStatistic.getAppClient.
 */
public interface IWlbClient {

    /**
     * Sends an event that carries only its id.
     */
    void onEvent(String eventId);

    void onSelfDefinedEvent(JSONObject event);

    /**
     * Nothing is sent until send or sendNow is called on the result.
     */
    WlbPropEvent newPropEvent(String eventId);

    void setVersionCode(int versionCode);

    void setVersionName(String versionName);

    /**
     * The common fields sent with every event.
     */
    JSONObject getCommonMsg();

    /**
     * Who the events are from: a tourist (not signed in), or the signed-in passid.
     */
    void setTourist(boolean tourist);

    void setPassId(String passId);
}
