/*
 * Exercises the account sign-in flows end to end under Robolectric. setUp fills the static app
 * settings, registers proxy-backed services under their routes, starts the passport server once
 * per class and an app server on a fixed local port, then initialises the account service and
 * waits for the captcha id. Tests reach the login page through AccountManager.login and follow
 * each activity it starts by building it from the recorded intent. They then wait on the main
 * looper until the sign-in shows up in AccountPrefs. Each successful sign-in needs one
 * /app/user/info answer queued on the app server before the flow starts.
 */
package com.zendevan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.lib.account.AccountPrefs;
import com.lib.account.AccountServiceImpl;
import com.lib.account.AccountManager;
import com.lib.base.R;
import com.lib.base.util.AesUtils;
import com.lib.base.util.AppConfig;
import com.lib.base.util.MmkvStore;
import com.lib.http.GlobalParams;
import com.lib.service.services.IConfigService;
import com.lib.service.services.IMainService;
import com.lib.service.services.IStatisticsService;
import com.dalrevex.account.UserCenterHttpHelper;
import com.zendevan.activity.LoginVerifyCodeActivity;
import com.zendevan.activity.UCLoginActivity;
import com.zendevan.callback.UserInfoRequestCallBack;
import com.zendevan.captcha.CaptchaManager;
import com.zendevan.library1.UserCenterConfig;
import com.zendevan.library1.model.User;
import com.zendevan.library1.util.DataUtil;
import com.zendevan.view.PhoneEditText;
import com.zendevan.view.VerifyCodeEditView;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Proxy;
import java.net.InetAddress;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import app.service.ServiceProvider;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import passport.PassportServer;

/**
 * Signing in through the app's account service against the user centre's stand-in server
 * (stubs/passport) and a local app server for /app/user/info.
 */
@RunWith(RobolectricTestRunner.class)
public class UserCenterSignInTest {
    /**
     * Static, so one server serves every test in the class; it is created in the first setUp and
     * stopped once after all tests.
     */
    private static PassportServer passport;
    /**
     * A new server for each test, bound to the same port every time.
     */
    private MockWebServer appServer;
    private Application app;

    @SuppressWarnings("unchecked")
    private static <T> T fake(Class<T> type, Map<String, Object> answers) {
        // Every method of the proxy returns the value stored under the method's name, whatever its
        // arguments. A missing name gives null, which throws a NullPointerException for a method
        // with a primitive return type.
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type},
                (proxy, method, args) -> answers.get(method.getName()));
    }

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Set before any account code runs, since that code reads these static settings.
        AppConfig.application = app;
        AppConfig.versionCode = 10000;
        AppConfig.appKey = "1.0.0";
        AppConfig.deviceId = "com.telrovik";
        AppConfig.fallbackChannelName = "local";
        // Clearing the flag first lets init run against this test's new Application.
        MmkvStore.initialized = false;
        MmkvStore.init(app);
        Map<String, Object> stats = new HashMap<>();
        // Only these two statistics calls are given answers: an empty uid and the value 1. Any
        // other statistics call returns null.
        stats.put("get50Uid", "");
        stats.put("getFirstGetUidIsEmpty", 1);
        ServiceProvider.registerService("/service/statistics", fake(IStatisticsService.class, stats));
        // An empty map, so every main-service call returns null.
        ServiceProvider.registerService("/service/main", fake(IMainService.class, new HashMap<>()));
        // the app's config service reads the user centre's settings from the resources
        Map<String, Object> config = new HashMap<>();
        config.put("getUCMid", app.getString(R.string.account_mid));
        config.put("getUCAesKey", app.getString(R.string.account_uc_aes));
        config.put("getUCAesIv", app.getString(R.string.account_uc_aes_iv));
        config.put("getUCSignKey", app.getString(R.string.account_uc_key));
        config.put("getWxAppId", app.getString(R.string.wx_app_id));
        // Stored as a boxed Boolean, so the proxy's answer can be unboxed for a boolean return.
        config.put("isDev", false);
        ServiceProvider.registerService("/service/config", fake(IConfigService.class, config));
        // The real account service, so the tests go through its own sign-in and sign-out code.
        ServiceProvider.registerService("/service/account", new AccountServiceImpl());
        // JUnit builds a new instance for each test, so the server is kept in a static field and
        // started only the first time.
        if (passport == null) {
            passport = new PassportServer(app);
            passport.start();
        }
        appServer = new MockWebServer();
        // A fixed address on port 8360. start throws if the port is still held, which is why
        // tearDown shuts the server down after each test.
        appServer.start(InetAddress.getByName("127.0.0.1"), 8360);
        // after privacy consent the app starts its account service, which starts the SDK
        ServiceProvider.getAccountService().init(app);
        // Initialisation finishes later; the captcha id from the fetched login config shows it has
        // finished, and waitUntil fails setUp if the id never appears.
        waitUntil(() -> "uc-local-captcha".equals(CaptchaManager.getInstance().getCaptchaId(true)));
    }

    @After
    public void tearDown() throws Exception {
        // Frees port 8360 for the next test's server.
        appServer.shutdown();
    }

    @AfterClass
    public static void stopPassport() {
        if (passport != null) {
            passport.stop();
            // Cleared so that a later run in the same process starts a fresh server.
            passport = null;
        }
    }

    private static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        // Polls up to 1000 times with 10 ms between rounds, about 10 s, idling the main looper
        // each round so posted callbacks can run. The final assert fails the test if the condition
        // still doesn't hold.
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(condition.getAsBoolean());
    }

    /**
     * The fast-click guards of the login page ignore a click within 500 ms of the last one.
     */
    private static void click(View view) throws InterruptedException {
        // 550 ms is just over the 500 ms guard, so every click counts, even one right after
        // another. Idling afterwards runs what the click posted.
        Thread.sleep(550);
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void answerUserInfo(int passid) {
        JsonObject answer = new JsonObject();
        answer.addProperty("code", 200);
        answer.addProperty("message", "ok");
        // The user record is sent encrypted in the data field, and its passid must match the
        // account, since the sign-in waits compare it with AccountPrefs.getPassId.
        answer.addProperty("data", AesUtils.encrypt("{\"uid\":\"u-1\",\"userNo\":\"n-1\",\"passid\":" + passid + ",\"nickname\":\"reader\"}"));
        // Queued once per sign-in, because the mock server answers requests in the order they were
        // queued.
        appServer.enqueue(new MockResponse().setBody(answer.toString()));
    }

    /**
     * AccountManager.login opens the SDK's login page; it comes up on the phone tab.
     */
    private UCLoginActivity openLoginPage() {
        // login records the login page's intent instead of showing the page, and the test builds
        // the page from that intent.
        AccountManager.Companion.getInstance().login("", null);
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(UCLoginActivity.class.getName(), intent.getComponent().getClassName());
        UCLoginActivity page = Robolectric.buildActivity(UCLoginActivity.class, intent).setup().get();
        CheckBox protocol = page.findViewById(com.zendevan.R.id.checkBox);
        // Clicks the agreement box's layout only when the box is unticked, so a second click can't
        // untick it.
        if (!protocol.isChecked()) {
            page.findViewById(com.zendevan.R.id.checkBoxLayout).performClick();
        }
        return page;
    }

    private LoginVerifyCodeActivity requestCode(String phone) throws Exception {
        UCLoginActivity page = openLoginPage();
        ((PhoneEditText) page.findViewById(com.zendevan.R.id.etPhone)).setText(phone);
        click(page.findViewById(com.zendevan.R.id.btnBinding));
        // The code page is started only after the code request returns, so the test waits for it
        // on the login page's shadow.
        waitUntil(() -> shadowOf(page).peekNextStartedActivity() != null);
        Intent next = shadowOf(page).getNextStartedActivity();
        // The phone number is handed on to the code page in extra_key_phone_num.
        assertEquals(phone, next.getStringExtra("extra_key_phone_num"));
        return Robolectric.buildActivity(LoginVerifyCodeActivity.class, next).setup().get();
    }

    private void signInWithCode(String phone) throws Exception {
        // addAccount returns the passid that the queued user info must carry.
        int passid = passport.addAccount(phone, "u" + phone, "unused-password");
        answerUserInfo(passid);
        LoginVerifyCodeActivity codePage = requestCode(phone);
        // The passport server holds a code for the phone only once the request has been sent.
        assertNotNull(passport.codeFor(phone));
        ((VerifyCodeEditView) codePage.findViewById(com.zendevan.R.id.VerifyCodeEt)).setCodeText(passport.codeFor(phone));
        waitUntil(() -> AccountPrefs.Companion.getPassId() == passid);
    }

    @Test
    public void initTakesTheSettingsAndTheCloudConfig() {
        assertEquals(app.getString(R.string.account_mid), UserCenterConfig.MID);
        assertEquals(app.getString(R.string.uc_server_base_url), UserCenterConfig.domain);
        // init copied the resource settings into UserCenterConfig and stored the fetched login
        // config, which carries the captcha id, under loginConfigV3.
        assertTrue(DataUtil.getString(UserCenterSDK.getInstance().getContext(), "loginConfigV3").contains("uc-local-captcha"));
    }

    @Test
    public void phoneAndCodeSignInKeepsTheUserAndTicket() throws Exception {
        signInWithCode("13800000001");

        assertTrue(AccountPrefs.Companion.isLogin());
        assertEquals("13800000001", AccountPrefs.Companion.getString("phone"));
        assertFalse(UserCenterConfig.ticket.isEmpty());
        // The ticket must agree in three places: the SDK config, the account service and the SDK's
        // stored value.
        assertEquals(UserCenterConfig.ticket, ServiceProvider.getAccountService().getTicket());
        assertEquals(UserCenterConfig.ticket, DataUtil.getString(app, "ticketV4"));
        // The app server's first request is the user-info call.
        assertEquals("/app/user/info", appServer.takeRequest().getRequestUrl().encodedPath());
    }

    /**
     * A pasted text with more digits than the code's slots signs in with the first six.
     */
    @Test
    public void aLongerPastedCodeSignsInWithItsFirstDigits() throws Exception {
        int passid = passport.addAccount("13800000006", "u13800000006", "unused-password");
        answerUserInfo(passid);
        LoginVerifyCodeActivity codePage = requestCode("13800000006");
        VerifyCodeEditView codeView = codePage.findViewById(com.zendevan.R.id.VerifyCodeEt);

        // A six-digit code plus a trailing 0 gives seven characters, one more than there are
        // slots.
        codeView.setCodeText(passport.codeFor("13800000006") + "0");

        waitUntil(() -> AccountPrefs.Companion.getPassId() == passid);
    }

    @Test
    public void codeRequestUncoversTheLoginPage() throws Exception {
        requestCode("13800000005");
        assertFalse(ShadowDialog.getLatestDialog().isShowing()); // the login page's loading dialog is gone
    }

    @Test
    public void wrongCodeShowsTheCodeError() throws Exception {
        LoginVerifyCodeActivity codePage = requestCode("13800000002");
        VerifyCodeEditView codeView = codePage.findViewById(com.zendevan.R.id.VerifyCodeEt);
        // Picks a code that can't match: 111111, unless that is the real code, in which case
        // 222222.
        String wrong = passport.codeFor("13800000002").equals("111111") ? "222222" : "111111";

        codeView.setCodeText(wrong);

        TextView error = codePage.findViewById(com.zendevan.R.id.verifyCodeErrorTv);
        waitUntil(() -> error.getVisibility() == View.VISIBLE);
        assertEquals("验证码错误", error.getText().toString());
        // After a failure the slots are emptied, so a new code starts from the first slot.
        assertEquals(0, codeView.getCodeText().length());
        assertFalse(ShadowDialog.getLatestDialog().isShowing()); // the loading dialog is gone: the code can be typed again
        // A wrong code leaves the user signed out.
        assertFalse(AccountPrefs.Companion.isLogin());
    }

    @Test
    public void passwordSignInWithTheCaptcha() throws Exception {
        int passid = passport.addAccount("13800000003", "reader3", "secret-3");
        answerUserInfo(passid);
        UCLoginActivity page = openLoginPage();
        LinearLayout icons = page.findViewById(com.zendevan.R.id.otherLoginIconLayout);
        View passwordIcon = null;
        // Finds the password icon by its tag; if no icon carries the tag, passwordIcon stays null
        // and click throws.
        for (int i = 0; i < icons.getChildCount(); i++) {
            if ("password".equals(icons.getChildAt(i).getTag())) passwordIcon = icons.getChildAt(i);
        }
        click(passwordIcon);
        assertEquals(View.VISIBLE, page.findViewById(com.zendevan.R.id.accountLoginLayout).getVisibility());
        ((EditText) page.findViewById(com.zendevan.R.id.accountEditText)).setText("reader3");
        ((EditText) page.findViewById(com.zendevan.R.id.passwordEditText)).setText("secret-3");

        click(page.findViewById(com.zendevan.R.id.loginBtn));

        waitUntil(() -> AccountPrefs.Companion.getPassId() == passid);
        assertTrue(AccountPrefs.Companion.isLogin());
        // The account name is remembered under KEY_LOGIN_ACCOUNTv3.
        assertEquals("reader3", DataUtil.getString(UserCenterSDK.getInstance().getContext(), "KEY_LOGIN_ACCOUNTv3"));
    }

    @Test
    public void logoutClearsTheUser() throws Exception {
        signInWithCode("13800000004");
        // One success answer is queued for the sign-out call made to the app server.
        appServer.enqueue(new MockResponse().setBody("{\"code\":200,\"message\":\"ok\"}"));

        ServiceProvider.getAccountService().signOut();

        assertFalse(AccountPrefs.Companion.isLogin());
        // Sign-out leaves empty strings rather than nulls, both in the service and in
        // UserCenterConfig.
        assertEquals("", ServiceProvider.getAccountService().getTicket());
        assertEquals("", UserCenterConfig.ticket);
        // the SDK keeps its stored codes with the context it was started with
        assertEquals("", DataUtil.getString(UserCenterSDK.getInstance().getContext(), "ticketV4"));
    }

    @Test
    public void fastVerifyAnswerWithoutATokenFailsTheLogin() {
        // Holds the code written by the callback. The 403 must arrive before fastVerifyLogin
        // returns, because nothing waits after the call.
        int[] failure = new int[1];
        UserCenterHttpHelper.fastVerifyLogin("{}", new UserInfoRequestCallBack() {
            @Override
            public void onSuccess(User user) {
            }

            @Override
            public void onFail(int code, String message) {
                failure[0] = code;
            }
        });
        assertEquals(403, failure[0]);
    }

    @Test
    public void logoutStopsSendingTheTicket() throws Exception {
        signInWithCode("13800000006");
        // While signed in, the ticket is sent as a global request parameter.
        assertEquals(UserCenterConfig.ticket, GlobalParams.getGlobalParams().get(GlobalParams.SCAN_TICKET));
        appServer.enqueue(new MockResponse().setBody("{\"code\":200,\"message\":\"ok\"}"));

        ServiceProvider.getAccountService().signOut();

        // Sign-out removes the parameter entirely rather than blanking it.
        assertNull(GlobalParams.getGlobalParams().get(GlobalParams.SCAN_TICKET));
    }

    @Test
    public void refreshWithoutNetworkKeepsTheUser() throws Exception {
        signInWithCode("13800000007");
        // With the app server down, the refresh request can't connect.
        appServer.shutdown();
        boolean[] done = {false};

        // The wait relies on the callback firing even though the request fails; the stored user
        // must stay signed in.
        ServiceProvider.getAccountService().getUserInfoFromServer("", result -> done[0] = true, false);

        waitUntil(() -> done[0]);
        assertTrue(AccountPrefs.Companion.isLogin());
    }

    @Test
    public void emptyPhoneIsRefused() throws Exception {
        UCLoginActivity page = openLoginPage();
        ((PhoneEditText) page.findViewById(com.zendevan.R.id.etPhone)).setText("");
        Button send = page.findViewById(com.zendevan.R.id.btnBinding);
        // performClick calls the listener even on a disabled view, so the click below runs the
        // page's own empty-phone check.
        assertFalse(send.isEnabled());

        click(send);

        // The toast uses a custom view, so its text is read from tip_content.
        TextView toast = ShadowToast.getLatestToast().getView().findViewById(com.zendevan.R.id.tip_content);
        assertEquals("请输入手机号", toast.getText().toString());
        // No code page is started for an empty phone.
        assertNull(shadowOf(page).getNextStartedActivity());
    }
}
