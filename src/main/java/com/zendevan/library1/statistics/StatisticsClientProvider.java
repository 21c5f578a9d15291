/*
 * init stores the app's Wlb client in the manager. getClient returns that stored client, or looks
 * one up from the given context when none was stored; get is the same as getClient.
 */
package com.zendevan.library1.statistics;

import android.app.Application;
import android.content.Context;

import com.pelvivia.IWlbClient;
import com.pelvivia.WlbStatistic;
import com.zendevan.library1.UserCenter2345Manager;

/**
 * The statistics client the user centre sends its events with: the app's Wlb client.
 */
public class StatisticsClientProvider {

    public static void init(Application application, String sdkVersion, int sdkVersionCode) {
        UserCenter2345Manager.getInstance().setWlbClient(WlbStatistic.getAppClient(application));
    }

    public static IWlbClient get(Context context) {
        return getClient(context);
    }

    public static IWlbClient getClient(Context context) {
        IWlbClient client = UserCenter2345Manager.getInstance().getWlbClient();
        // Before init runs, the client comes from the given context instead of the manager.
        return client != null ? client : WlbStatistic.getAppClient(context);
    }

    public static UcEventListener getEventListener() {
        return UserCenter2345Manager.getInstance().getUcEventListener();
    }
}
