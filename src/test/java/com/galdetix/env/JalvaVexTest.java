/*
 * Tests JalvaVex's per-project environment choice: the online default, defaults set by the host,
 * the one-key switch, and persistence across a simulated restart. It also sends requests through
 * MultiBaseUrlInterceptor to check that URLs are redirected only for listed hosts. Each test
 * begins with a restart and a fresh init.
 */
package com.galdetix.env;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.galdetix.env.network.BaseHostTransformer;
import com.galdetix.env.network.MultiBaseUrlInterceptor;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import cache.CacheManager;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

@RunWith(RobolectricTestRunner.class)
public class JalvaVexTest {

    /** What a restart of the app does to the manager: its singletons are built again from the cache. */
    static void restart() {
        CoreDataStore.instance = null;
        CacheManager.INSTANCE = null;
    }

    @Before
    public void setUp() {
        restart();
        JalvaVex.init(RuntimeEnvironment.getApplication());
    }

    @Test
    public void switchedEnvironmentReachesCallersAndSurvivesRestart() {
        JalvaVex.register("升级sdk", "upgrade");
        // A newly registered project with no stored choice starts as "online".
        assertEquals("online", JalvaVex.getProjectEnv("upgrade"));

        CoreDataStore.getInstance().updateEnv("upgrade", "st2");
        assertEquals("st2", JalvaVex.getProjectEnv("upgrade"));
        restart();
        // After a restart the project must be registered again, and the stored "st2" is then
        // restored instead of the default.
        JalvaVex.register("升级sdk", "upgrade");
        assertEquals("st2", JalvaVex.getProjectEnv("upgrade"));
    }

    @Test
    public void hostDefaultOneKeyAndUnknownProjects() {
        // The default is set before registering, so both projects start at "st3" instead of
        // "online".
        JalvaVex.setDefaultEnv("st3");
        JalvaVex.register("升级sdk", "upgrade");
        JalvaVex.register("用户中心SDK", "usercenterSDK");
        assertEquals("st3", JalvaVex.getProjectEnv("usercenterSDK"));

        // updateAllEnv sets every registered project, overriding the host default.
        CoreDataStore.getInstance().updateAllEnv("st1");
        assertEquals("st1", JalvaVex.getProjectEnv("upgrade"));
        assertEquals("st1", JalvaVex.getProjectEnv("usercenterSDK"));
        // an unregistered project is neither added nor switched
        CoreDataStore.getInstance().updateEnv("nobody", "st2");
        assertEquals("online", JalvaVex.getProjectEnv("nobody"));
        assertTrue(JalvaVex.isOnline(""));
        assertFalse(JalvaVex.isOnline("st1"));
    }

    @Test
    public void interceptorPointsRequestsAtTheChosenEnvironment() throws Exception {
        JalvaVex.register("升级sdk", "upgrade");
        List<HttpUrl> sent = new ArrayList<>();
        // The first interceptor rewrites URLs for the "upgrade" project. The second records the
        // URL that reaches it and answers with an empty 200 response, so no network is used.
        OkHttpClient client = new OkHttpClient.Builder()
                .addInterceptor(new MultiBaseUrlInterceptor<>(new BaseHostTransformer() {
                    @Override
                    public List<String> supportHostList() {
                        return Collections.singletonList("update.app.example.com");
                    }
                }, "upgrade"))
                .addInterceptor(chain -> {
                    sent.add(chain.request().url());
                    return new Response.Builder().request(chain.request()).protocol(Protocol.HTTP_1_1)
                            .code(200).message("OK").body(ResponseBody.create(null, "")).build();
                })
                .build();
        Request listed = new Request.Builder().url("https://update.app.example.com/api?x=1").build();
        Request other = new Request.Builder().url("https://other.example.org/api").build();

        // The first call runs while the environment is online and leaves the URL unchanged. The
        // second runs after switching to "st1".
        client.newCall(listed).execute().close();
        CoreDataStore.getInstance().updateEnv("upgrade", "st1");
        client.newCall(listed).execute().close();
        client.newCall(other).execute().close();

        assertEquals("https://update.app.example.com/api?x=1", sent.get(0).toString());
        // Under "st1", the listed host update.app.example.com becomes
        // update-app-example.st1.corp-cn.example, keeping the scheme, path and query.
        assertEquals("https://update-app-example.st1.corp-cn.example/api?x=1", sent.get(1).toString());
        // A host that is not in supportHostList passes through unchanged, even after the switch.
        assertEquals("https://other.example.org/api", sent.get(2).toString());
    }
}
