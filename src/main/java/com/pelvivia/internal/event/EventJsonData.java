/*
 * Event wrapping a JSON payload with a type and a control version. It is valid only when the
 * payload is set and the version equals the newest constant, which the two-argument constructor
 * sets and the no-argument constructor leaves at zero.
 */
package com.pelvivia.internal.event;

import org.json.JSONObject;

public class EventJsonData extends AbstractEvent {
    private static final int CONTROL_VERSION_NEWEST = 1;
    int type;
    int ctrVersion;
    JSONObject data;

    public EventJsonData() {
        super();
    }

    public JSONObject getData() {
        return data;
    }

    @Override
    public int getEventType() {
        return type;
    }

    @Override
    public boolean isValid() {
        boolean valid = (data != null ? true : false)
                && (ctrVersion == CONTROL_VERSION_NEWEST);
        return valid;
    }

    public EventJsonData(int type, JSONObject data) {
        super();
        this.type = type;
        this.data = data;
        this.ctrVersion = CONTROL_VERSION_NEWEST;
    }

}
