/*
 * Builds one statistics event as a JSON object through chained setters, then passes it to
 * WlbStatistic.commit. Every setter goes through put, which returns this so that calls can chain.
 * The constructor is package-private, so callers get events from IWlbClient.newPropEvent.
 */
package com.pelvivia;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

/**
 * One event with its properties; null values are left out.
 */
public class WlbPropEvent {

    /**
     * A later put with the same key replaces the earlier value, so addExtendProp("pageName", v)
     * overrides pageName.
     */
    private final JSONObject event = new JSONObject();

    WlbPropEvent(String eventId) {
        put("eventId", eventId);
    }

    private WlbPropEvent put(String key, String value) {
        try {
            // putOpt skips a null key or value, so a null eventId leaves no eventId key. Its
            // JSONException is swallowed, so put never throws.
            event.putOpt(key, value);
        } catch (JSONException ignored) {
        }
        return this;
    }

    public WlbPropEvent pageName(String value) {
        return put("pageName", value);
    }

    public WlbPropEvent position(String value) {
        return put("position", value);
    }

    public WlbPropEvent type(String value) {
        return put("type", value);
    }

    public WlbPropEvent adsource(String value) {
        return put("adsource", value);
    }

    /**
     * Sets two separate keys, left and top, rather than one combined value.
     */
    public WlbPropEvent clickRelativeCoordinate(String left, String top) {
        return put("left", left).put("top", top);
    }

    public WlbPropEvent presentLink(String value) {
        return put("presentLink", value);
    }

    public WlbPropEvent lastLink(String value) {
        return put("lastLink", value);
    }

    public WlbPropEvent picId(String value) {
        return put("picId", value);
    }

    public WlbPropEvent status(String value) {
        return put("status", value);
    }

    public WlbPropEvent requestType(String value) {
        return put("requestType", value);
    }

    public WlbPropEvent htmlVersion(String value) {
        return put("htmlVersion", value);
    }

    public WlbPropEvent taskid(String value) {
        return put("taskid", value);
    }

    public WlbPropEvent column1(String value) {
        return put("column1", value);
    }

    public WlbPropEvent column2(String value) {
        return put("column2", value);
    }

    public WlbPropEvent column3(String value) {
        return put("column3", value);
    }

    public WlbPropEvent column4(String value) {
        return put("column4", value);
    }

    public WlbPropEvent column5(String value) {
        return put("column5", value);
    }

    /**
     * Any key is accepted, including built-in ones such as eventId, which it then overwrites.
     */
    public WlbPropEvent addExtendProp(String key, String value) {
        return put(key, value);
    }

    public WlbPropEvent addExtendProps(Map<String, String> props) {
        if (props != null) {
            for (Map.Entry<String, String> entry : props.entrySet()) {
                put(entry.getKey(), entry.getValue());
            }
        }
        return this;
    }

    /**
     * send and sendNow both commit at once: the stand-in keeps no batch to delay.
     */
    public void send() {
        // Each call commits the same object, so properties added between two sends appear in the
        // later one.
        WlbStatistic.commit(event);
    }

    public void sendNow() {
        WlbStatistic.commit(event);
    }
}
