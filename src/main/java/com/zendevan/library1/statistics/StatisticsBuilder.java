/*
 * Collects the fields of one analytics event through chained setters and then sends it through a
 * statistics client. Each setter stores "" in place of null or empty input and returns the same
 * builder so calls can chain. send asks buildPropEvent for an event, which needs a page name, an
 * event id and a client from StatisticsClientProvider. If one is missing, nothing is logged, no
 * listener is told and nothing is sent; otherwise it logs, notifies any registered listener, then
 * sends.
 */
package com.zendevan.library1.statistics;

import android.content.Context;
import android.text.TextUtils;

import com.pelvivia.IWlbClient;
import com.pelvivia.WlbPropEvent;
import com.zendevan.library1.UserCenter2345Manager;
import com.zendevan.library1.util.UcLog;

public class StatisticsBuilder implements EventBuilder {
    /**
     * All five fields start as "" and the setters never store null, so the log line, the listener
     * and the event properties never receive null.
     */
    protected String column1 = "";
    protected String extra = "";
    protected String position = "";
    protected String eventId = "";
    protected String pageName = "";

    /**
     * Private, so every instance comes from create(): one fresh builder per event, with no state
     * carried between events.
     */
    private StatisticsBuilder() {
    }

    public static StatisticsBuilder create() {
        return new StatisticsBuilder();
    }

    @Override
    public EventBuilder setColumn1(String value) {
        String result;
        if (TextUtils.isEmpty(value)) {
            result = "";
        } else {
            result = value;
        }

        this.column1 = result;
        return this;
    }

    @Override
    public EventBuilder setPosition(String value) {
        String result;
        if (TextUtils.isEmpty(value)) {
            result = "";
        } else {
            result = value;
        }

        this.position = result;
        return this;
    }

    @Override
    public EventBuilder setEventId(String value) {
        String result;
        if (TextUtils.isEmpty(value)) {
            result = "";
        } else {
            result = value;
        }

        this.eventId = result;
        return this;
    }

    public EventBuilder setPageName(String value) {
        String result;
        if (TextUtils.isEmpty(value)) {
            result = "";
        } else {
            result = value;
        }

        this.pageName = result;
        return this;
    }

    @Override
    public EventBuilder setExtra(String value) {
        String result;
        if (TextUtils.isEmpty(value)) {
            result = "";
        } else {
            result = value;
        }

        this.extra = result;
        return this;
    }

    @Override
    public void send() {
        WlbPropEvent event = buildPropEvent();
        if (event != null) {
            UcLog.i("StatisticsBuilder", "send event : " + this.pageName + "_" + this.position + "_" + this.column1 + "_" + this.extra + "_" + this.eventId);
            // The listener hears about the event before event.send() runs. It gets the fields in
            // the order pageName, position, eventId, extra, column1, which differs from the order
            // in the log line.
            UcEventListener listener = StatisticsClientProvider.getEventListener();
            if (listener != null) {
                listener.onEvent(pageName, position, eventId, extra, column1);
            }
            event.send();
        }
    }

    /**
     * Returns null when pageName or eventId is empty or no client is available; position, column1
     * and extra may be empty. The extra value is attached as an extended property named "extra".
     */
    public WlbPropEvent buildPropEvent() {
        if (TextUtils.isEmpty(this.pageName)) {
            return null;
        } else if (TextUtils.isEmpty(this.eventId)) {
            return null;
        } else {
            // The client is looked up again on every build, using the application context held by
            // the manager singleton.
            Context context = UserCenter2345Manager.getInstance().getApplicationContext();
            IWlbClient client = StatisticsClientProvider.getClient(context);
            if (client == null) {
                return null;
            } else {
                return client.newPropEvent(this.eventId).pageName(this.pageName).position(this.position).column1(this.column1).addExtendProp("extra", this.extra);
            }
        }
    }
}
