/*
 * Sends analytics events through the app's statistics client, copying each field of an event onto
 * a property event builder. Loading the class gives the client the app's version code and name.
 * The common message object is fetched once and cached in a static field.
 */
package stats.wlb;

import com.lib.http.DebugConfig;
import app.service.ServiceProvider;

import android.util.Log;

import com.lib.base.util.AppConfig;
import com.lib.base.util.JsonUtils2;
import com.lib.service.data.WlbEvent;
import com.pelvivia.IWlbClient;
import com.pelvivia.WlbPropEvent;
import com.pelvivia.WlbStatistic;

import org.json.JSONObject;

/**
 * 上报工具类
 */
public final class StatisticsHelper {

    /**
     * Null until getCommonMsg2 first stores a result; getCachedCommonMsg returns it without
     * fetching, so it may return null.
     */
    private static JSONObject commonMsg;

    private StatisticsHelper(){
    }

    static {
        // Runs once, when the class is first used and before any send; a null client skips the
        // version setup.
        IWlbClient wlbClient = WlbStatistic.getAppClient(ServiceProvider.getMainService().getApplication());
        if (wlbClient != null) {
            wlbClient.setVersionCode(AppConfig.getVersionCode());
            wlbClient.setVersionName(AppConfig.getVersionName());
        }
    }

    public static JSONObject getCommonMsg2() {
        if(commonMsg == null){
            // Cached after the first non-null result; a null result is fetched again on the next
            // call.
            commonMsg = WlbStatistic.getAppClient(AppConfig.getApplication()).getCommonMsg();
        }
        return commonMsg;
    }

    public static JSONObject getCachedCommonMsg() {
        return commonMsg;
    }

    public static void sendEvent(WlbEvent event) {
        if (event == null) {
            return;
        }

        // Both send methods return quietly when their input or the client is null.
        IWlbClient client = WlbStatistic.getAppClient(AppConfig.getApplication());
        if (client == null) {
            return;
        }

        // Debug builds log the whole event as JSON before it is sent.
        if (DebugConfig.debug) {
            Log.d("StatisticSpec", "sendEvent: " + JsonUtils2.toJson(event));
        }

        WlbPropEvent e = client.newPropEvent(event.getActionId())
                .pageName(event.getPageName())
                .position(event.getPosition())
                .type(event.getType())
                .adsource(event.getAdSource())
                .clickRelativeCoordinate(event.getLeft(), event.getTop())
                .presentLink(event.getPresentLink())
                .lastLink(event.getLastLink())
                .picId(event.getPicId())
                .status(event.getStatus())
                .requestType(event.getRequestType())
                .htmlVersion(event.getHtmlVersion())
                .taskid(event.getTaskId())
                .column1(event.getColumn1())
                .column2(event.getColumn2())
                .column3(event.getColumn3())
                .column4(event.getColumn4())
                .column5(event.getColumn5())
                .addExtendProps(event.getExtend());

        // The event's own flag chooses sendNow over the default send path.
        if (event.getSendNow()) {
            e.sendNow();
        } else {
            e.send();
        }
    }

    public static void sendSelfDefinedEvent(JSONObject extend) {
        if (extend == null) {
            return;
        }

        IWlbClient client = WlbStatistic.getAppClient(AppConfig.getApplication());
        if (client == null) {
            return;
        }
        client.onSelfDefinedEvent(extend);
    }
}
