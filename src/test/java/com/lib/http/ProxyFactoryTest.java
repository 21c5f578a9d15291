/*
 * Drives API proxies built by ProxyFactory against a MockWebServer on a fixed local port:
 * TestApi's annotations select a form POST, a GET, a plain JSON POST and a paged call, and each
 * test checks both the parsed Response and the request the server recorded. setUp fills AppConfig,
 * sets up MmkvStore and registers statistics and account services built by fake, and the tests
 * expect AppConfig's version and channel and the account's uid among the common parameters of
 * every request. Response data is made with AesUtils.encrypt and request data read with
 * AesUtils.decrypt, so the tests pass only when the client uses that same cipher both ways.
 */
package com.lib.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lib.base.util.AesUtils;
import com.lib.base.util.AppConfig;
import com.lib.base.util.MmkvStore;
import com.lib.http.bean.PageListResponse;
import com.lib.http.bean.Response;
import com.lib.service.services.IAccountService;
import com.lib.service.services.IStatisticsService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Proxy;
import java.net.InetAddress;
import java.net.URLDecoder;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import app.service.ServiceProvider;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

@RunWith(RobolectricTestRunner.class)
public class ProxyFactoryTest {

    /**
     * Filled from the decrypted or plain data object by its name field.
     */
    public static class Item {
        String name;
    }

    public interface TestApi {
        @POST("/app/test/form")
        Call<Response<Item>> form(@HEADER Map<String, String> headers, @Param("a") String a);

        @GET("/app/test/config")
        Call<Response<Item>> config(@Param("q") String q);

        @POSTJSON
        @POST("/app/test/json")
        @RequestParamsNoEncrypt
        @ResponseNotDecrypt
        Call<Response<Item>> json(@JsonBody String body);

        @POST("/app/test/list")
        PageCall<Item> list(@Param("k") String k);
    }

    private MockWebServer server;
    private TestApi api;

    @SuppressWarnings("unchecked")
    private static <T> T fake(Class<T> type, Map<String, Object> answers) {
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type},
                (proxy, method, args) -> answers.get(method.getName()));
    }

    @Before
    public void setUp() throws Exception {
        AppConfig.application = RuntimeEnvironment.getApplication();
        AppConfig.versionCode = 10000;
        AppConfig.appKey = "1.0.0";
        AppConfig.deviceId = "com.telrovik";
        AppConfig.fallbackChannelName = "local";
        MmkvStore.initialized = false;
        MmkvStore.init(RuntimeEnvironment.getApplication());
        Map<String, Object> stats = new HashMap<>();
        // The form test expects the uid "device-1" from getDeviceUid and nouid "1" among the
        // posted common parameters.
        stats.put("get50Uid", "");
        stats.put("getFirstGetUidIsEmpty", 1);
        ServiceProvider.registerService("/service/statistics", fake(IStatisticsService.class, stats));
        ServiceProvider.registerService("/service/account",
                fake(IAccountService.class, Collections.singletonMap("getDeviceUid", "device-1")));

        server = new MockWebServer();
        // the app's base-URL setting points at this port on this machine
        server.start(InetAddress.getByName("127.0.0.1"), 8360);
        // The default builder is used, so requests go to the base URL the app's settings give.
        api = new ProxyFactory.ProxyFactoryBuilder().build().create(TestApi.class);
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    /**
     * Splits a URL-encoded body on '&' and then on the first '=', decoding both sides; "a=1&b"
     * gives a to 1 and b to the empty string.
     */
    private static Map<String, String> form(String body) throws Exception {
        Map<String, String> map = new HashMap<>();
        for (String pair : body.split("&")) {
            String[] kv = pair.split("=", 2);
            map.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
        }
        return map;
    }

    /**
     * Code and message stay readable while data carries AesUtils ciphertext, the form the client
     * decrypts unless a method is marked ResponseNotDecrypt.
     */
    private static String encryptedAnswer(int code, String message, String data) {
        JsonObject answer = new JsonObject();
        answer.addProperty("code", code);
        answer.addProperty("message", message);
        answer.addProperty("data", AesUtils.encrypt(data));
        return answer.toString();
    }

    /**
     * Enqueued calls finish off the main thread and post their callback to the main looper, which
     * runs only when idled; this idles and sleeps for up to 500 rounds of 10 ms, about 5 s, and
     * simply returns on timeout, leaving the caller's assertion to fail.
     */
    private static void waitFor(AtomicReference<?> ref) throws InterruptedException {
        for (int i = 0; i < 500 && ref.get() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    @Test
    public void formPostPacksEncryptedDataAndCommonParams() throws Exception {
        server.enqueue(new MockResponse().setBody(encryptedAnswer(200, "ok", "{\"name\":\"scan\"}")));

        // The header key GlobalParams.SCAN_TICKET is sent as the Scan-Ticket header, as checked
        // below.
        Response<Item> response = api.form(Collections.singletonMap(GlobalParams.SCAN_TICKET, "t-1"), "1").execute();

        assertTrue(ProxyFactory.isSuccess(response));
        assertEquals("scan", response.getData().name);
        RecordedRequest request = server.takeRequest();
        assertEquals("POST", request.getMethod());
        assertEquals("/app/test/form", request.getPath());
        assertEquals("t-1", request.getHeader("Scan-Ticket"));
        assertNull(request.getHeader("Not"));
        Map<String, String> body = form(request.getBody().readUtf8());
        // The method's own parameter travels only inside data as JSON, so the plain body has no
        // "a" key, only the common parameters beside data.
        assertEquals("{\"a\":\"1\"}", AesUtils.decrypt(body.get("data")));
        assertEquals("10000", body.get("appVerCode"));
        assertEquals("1.0.0", body.get("appVerName"));
        assertEquals("local", body.get("channel"));
        assertEquals(RuntimeEnvironment.getApplication().getPackageName(), body.get("packageName"));
        assertEquals("device-1", body.get("uid"));
        assertEquals("1", body.get("nouid"));
        assertFalse(body.containsKey("a"));
    }

    @Test
    public void getSendsParamsInTheQuery() throws Exception {
        server.enqueue(new MockResponse().setBody(encryptedAnswer(200, "ok", "{\"name\":\"cfg\"}")));

        assertEquals("cfg", api.config("x").execute().getData().name);

        RecordedRequest request = server.takeRequest();
        assertEquals("GET", request.getMethod());
        // For a GET, both the method's parameters and the common parameters go into the query
        // string.
        assertEquals("x", request.getRequestUrl().queryParameter("q"));
        assertEquals("10000", request.getRequestUrl().queryParameter("appVerCode"));
    }

    @Test
    public void getSendsAParamValueWithAmpersandAndEqualsAsOneValue() throws Exception {
        server.enqueue(new MockResponse().setBody(encryptedAnswer(200, "ok", "{\"name\":\"cfg\"}")));

        // The '&' and '=' inside the value are encoded, so the server sees one q parameter and no
        // b.
        api.config("a&b=c").execute();

        RecordedRequest request = server.takeRequest();
        assertEquals("a&b=c", request.getRequestUrl().queryParameter("q"));
        assertNull(request.getRequestUrl().queryParameter("b"));
    }

    @Test
    public void jsonPostSendsTheBodyAndReadsPlainData() throws Exception {
        server.enqueue(new MockResponse().setBody("{\"code\":200,\"message\":\"ok\",\"data\":{\"name\":\"plain\"}}"));

        assertEquals("plain", api.json("{\"image\":\"abc\"}").execute().getData().name);

        RecordedRequest request = server.takeRequest();
        assertTrue(request.getHeader("Content-Type").startsWith("application/json"));
        // With encryption switched off, the body reaches the server exactly as given and the plain
        // data object in the reply is parsed directly.
        assertEquals("{\"image\":\"abc\"}", request.getBody().readUtf8());
    }

    @Test
    public void enqueueDeliversCodesAndFailuresOnMain() throws Exception {
        // A code of 500 in the body still arrives through onResponse, not onFailure; only
        // isSuccess tells it apart.
        server.enqueue(new MockResponse().setBody(encryptedAnswer(500, "busy", "{}")));
        AtomicReference<Response<Item>> answer = new AtomicReference<>();
        AtomicReference<Throwable> failure = new AtomicReference<>();
        Callback<Response<Item>> callback = new Callback<Response<Item>>() {
            @Override
            public void onResponse(Call<Response<Item>> call, Response<Item> response) {
                // Checks that the answer is delivered on the main looper.
                assertEquals(Looper.getMainLooper(), Looper.myLooper());
                answer.set(response);
            }

            @Override
            public void onFailure(Call<Response<Item>> call, Throwable throwable) {
                failure.set(throwable);
            }
        };

        api.form(null, "1").enqueue(callback);
        waitFor(answer);
        assertEquals(500, answer.get().getCode());
        assertEquals("busy", answer.get().getMessage());
        assertFalse(ProxyFactory.isSuccess(answer.get()));

        // A body that is not JSON cannot be parsed and ends in onFailure.
        server.enqueue(new MockResponse().setBody("not json"));
        api.form(null, "1").enqueue(callback);
        waitFor(failure);
        // Cleared here so that the next waitFor waits for a new failure instead of returning at
        // once.
        assertNotNull(failure.getAndSet(null));

        // With the server stopped the connection fails, which reaches onFailure as an IOException.
        server.shutdown();
        api.form(null, "1").enqueue(callback);
        waitFor(failure);
        assertTrue(failure.get() instanceof java.io.IOException);
    }

    @Test
    public void pageCallAsksForTheNextPageWithTheServersContext() throws Exception {
        // Page 1 of 2 returns context c1 and page 2 of 2 returns c2, so hasMore is true after the
        // first call and false after the second.
        server.enqueue(new MockResponse().setBody(encryptedAnswer(200, "ok",
                "{\"page\":{\"nowPage\":1,\"pageCount\":2,\"contextData\":\"c1\"},\"list\":[{\"name\":\"a\"}]}")));
        server.enqueue(new MockResponse().setBody(encryptedAnswer(200, "ok",
                "{\"page\":{\"nowPage\":2,\"pageCount\":2,\"contextData\":\"c2\"},\"list\":[{\"name\":\"b\"}]}")));
        PageCall<Item> call = api.list("k1");

        PageListResponse<Item> first = call.next();
        assertEquals("a", first.getData().getList().get(0).name);
        assertTrue(first.getData().getPage().hasMore());
        PageListResponse<Item> second = call.next();
        assertEquals("b", second.getData().getList().get(0).name);
        assertFalse(second.getData().getPage().hasMore());
        assertEquals(2, call.currentPage());

        // The first request is skipped; the second one's data must ask for page "2", return the
        // first reply's context "c1" and keep the original k parameter.
        server.takeRequest();
        JsonObject sent = JsonParser.parseString(AesUtils.decrypt(form(server.takeRequest().getBody().readUtf8()).get("data"))).getAsJsonObject();
        assertEquals("2", sent.get("page").getAsString());
        assertEquals("c1", sent.get("contextData").getAsString());
        assertEquals("k1", sent.get("k").getAsString());
    }
}
