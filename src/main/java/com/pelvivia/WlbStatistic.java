package com.pelvivia;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Entry of the Wlb statistics SDK. There is no statistics server here: commit keeps each event on
 * this machine, in the app's log under the tag "WlbStatistic".
 */
public class WlbStatistic {

    static final String TAG = "WlbStatistic";

    /**
     * Null until init; every event API goes through this one client.
     */
    private static IWlbClient appClient;

    /**
     * Creates the app's client; until then getAppClient gives null and events are dropped.
     */
    public static void init(Application application) {
        // A second init keeps the first client; a null application leaves it unset.
        if (appClient == null && application != null) {
            appClient = new AppClient();
        }
    }

    public static IWlbClient getAppClient(Context context) {
        // The context is ignored: all callers share the one client.
        return appClient;
    }

    /**
     * Stand-in for the upload to the statistics server.
     */
    static void commit(JSONObject event) {
        // Logged at info level whether or not WlbLogger.debug is on.
        Log.i(TAG, event.toString());
    }

    private static class AppClient implements IWlbClient {
        private int versionCode;
        private String versionName;
        private boolean tourist;
        private String passId;

        @Override
        public void onEvent(String eventId) {
            newPropEvent(eventId).send();
        }

        @Override
        public void onSelfDefinedEvent(JSONObject event) {
            // Committed as given, without the common fields added.
            commit(event);
        }

        @Override
        public WlbPropEvent newPropEvent(String eventId) {
            return new WlbPropEvent(eventId);
        }

        @Override
        public void setVersionCode(int versionCode) {
            this.versionCode = versionCode;
        }

        @Override
        public void setVersionName(String versionName) {
            this.versionName = versionName;
        }

        @Override
        public void setTourist(boolean tourist) {
            this.tourist = tourist;
        }

        @Override
        public void setPassId(String passId) {
            this.passId = passId;
        }

        @Override
        public JSONObject getCommonMsg() {
            // Built fresh on each call. A null versionName, channel or passId is left out, and
            // versionCode 0 and tourist false stand until set.
            JSONObject msg = new JSONObject();
            try {
                msg.put("versionCode", versionCode);
                msg.putOpt("versionName", versionName);
                msg.putOpt("channel", WlbConfigure.getMainChannel());
                msg.put("tourist", tourist);
                msg.putOpt("passId", passId);
            } catch (JSONException ignored) {
            }
            return msg;
        }
    }
}
