/*
 * Sends one event through StatisticsServiceImpl and reads it back from the Robolectric log under
 * the WlbStatistic tag. The main service is a dynamic proxy that returns the test application for
 * getApplication and null for every other method, and it is registered under /service/main before
 * init. The last log line for the tag is parsed as JSON. The event id, the page name and the extra
 * key all appear as top-level fields.
 */
package com.lib.statistics;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import app.service.ServiceProvider;

import com.lib.base.util.AppConfig;
import com.lib.service.data.WlbEvent;
import com.lib.service.services.IMainService;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Proxy;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StatisticsServiceTest {

    @Test
    public void eventSentThroughStatisticsHelperIsRecorded() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppConfig.application = app;
        // the main service lives in the app module; StatisticsHelper only asks it for the application
        ServiceProvider.registerService("/service/main", (IMainService) Proxy.newProxyInstance(
                IMainService.class.getClassLoader(), new Class<?>[]{IMainService.class},
                (proxy, method, args) -> "getApplication".equals(method.getName()) ? app : null));
        StatisticsServiceImpl service = new StatisticsServiceImpl();
        service.init(app);

        service.sendEvent(new WlbEvent.Builder("scan_click").withPageName("home").putExtend("from", "banner").build());

        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("WlbStatistic");
        // Taking the last entry means any earlier lines under this tag do not affect the check.
        JSONObject event = new JSONObject(logs.get(logs.size() - 1).msg);
        assertEquals("scan_click", event.getString("eventId"));
        assertEquals("home", event.getString("pageName"));
        assertEquals("banner", event.getString("from"));
    }
}
