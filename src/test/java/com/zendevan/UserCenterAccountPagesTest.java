package com.zendevan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lib.account.AccountPrefs;
import com.lib.account.AccountServiceImpl;
import com.lib.account.AccountManager;
import com.lib.base.R;
import com.lib.base.util.AesUtils;
import com.lib.base.util.AppConfig;
import com.lib.base.util.MmkvStore;
import com.lib.service.services.IConfigService;
import com.lib.service.services.IMainService;
import com.lib.service.services.IStatisticsService;
import com.zendevan.activity.AccountLogoffEntranceActivity;
import com.zendevan.activity.BindPhoneActivity;
import com.zendevan.activity.ChangeAvatorActivity;
import com.zendevan.activity.ModifyPasswordActivity;
import com.zendevan.activity.PhoneCancelActivity;
import com.zendevan.activity.SingleAccountActivity;
import com.zendevan.activity.UCLoginActivity;
import com.zendevan.captcha.CaptchaManager;
import com.zendevan.library1.UserCenterConfig;
import com.zendevan.library1.model.User;
import com.zendevan.callback.UserInfoRequestCallBack;
import com.zendevan.nickname.ModifyNicknameActivity;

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

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Proxy;
import java.net.InetAddress;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import app.service.ServiceProvider;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import passport.PassportServer;

/**
 * The account pages, each opened through its UserCenterSDK entry call by a user signed in with a
 * password, against the user centre's stand-in server (stubs/passport).
 */
@RunWith(RobolectricTestRunner.class)
public class UserCenterAccountPagesTest {
    private static PassportServer passport;
    private static int accounts;
    private MockWebServer appServer;
    private Application app;
    private Activity host;

    @SuppressWarnings("unchecked")
    private static <T> T fake(Class<T> type, Map<String, Object> answers) {
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type},
                (proxy, method, args) -> answers.get(method.getName()));
    }

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        AppConfig.application = app;
        AppConfig.versionCode = 10000;
        AppConfig.appKey = "1.0.0";
        AppConfig.deviceId = "com.telrovik";
        AppConfig.fallbackChannelName = "local";
        MmkvStore.initialized = false;
        MmkvStore.init(app);
        Map<String, Object> stats = new HashMap<>();
        stats.put("get50Uid", "");
        stats.put("getFirstGetUidIsEmpty", 1);
        ServiceProvider.registerService("/service/statistics", fake(IStatisticsService.class, stats));
        ServiceProvider.registerService("/service/main", fake(IMainService.class, new HashMap<>()));
        Map<String, Object> config = new HashMap<>();
        config.put("getUCMid", app.getString(R.string.account_mid));
        config.put("getUCAesKey", app.getString(R.string.account_uc_aes));
        config.put("getUCAesIv", app.getString(R.string.account_uc_aes_iv));
        config.put("getUCSignKey", app.getString(R.string.account_uc_key));
        config.put("getWxAppId", app.getString(R.string.wx_app_id));
        config.put("isDev", false);
        ServiceProvider.registerService("/service/config", fake(IConfigService.class, config));
        ServiceProvider.registerService("/service/account", new AccountServiceImpl());
        if (passport == null) {
            passport = new PassportServer(app);
            passport.start();
        }
        appServer = new MockWebServer();
        appServer.start(InetAddress.getByName("127.0.0.1"), 8360);
        ServiceProvider.getAccountService().init(app);
        waitUntil(() -> "uc-local-captcha".equals(CaptchaManager.getInstance().getCaptchaId(true)));
        host = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() throws Exception {
        appServer.shutdown();
    }

    @AfterClass
    public static void stopPassport() {
        if (passport != null) {
            passport.stop();
            passport = null;
        }
    }

    private static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(condition.getAsBoolean());
    }

    private static void click(View view) throws InterruptedException {
        Thread.sleep(550);
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String dialogText() throws InterruptedException {
        waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        return ((TextView) dialog.findViewById(com.zendevan.R.id.tv_content)).getText().toString();
    }

    private static String toastText() {
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(com.zendevan.R.id.tip_content)).getText().toString();
    }

    /**
     * Signs a new account in with its password through the login page; gives its username.
     */
    private String signIn(String phone) throws Exception {
        String username = "reader-p2-" + (++accounts);
        int passid = passport.addAccount(phone, username, "secret-1");
        appServer.enqueue(new MockResponse().setBody("{\"code\":200,\"message\":\"ok\",\"data\":\""
                + AesUtils.encrypt("{\"uid\":\"u-1\",\"passid\":" + passid + ",\"nickname\":\"reader\"}") + "\"}"));
        AccountManager.Companion.getInstance().login("", null);
        UCLoginActivity page = Robolectric.buildActivity(UCLoginActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        if (!((android.widget.CheckBox) page.findViewById(com.zendevan.R.id.checkBox)).isChecked()) {
            page.findViewById(com.zendevan.R.id.checkBoxLayout).performClick();
        }
        LinearLayout icons = page.findViewById(com.zendevan.R.id.otherLoginIconLayout);
        for (int i = 0; i < icons.getChildCount(); i++) {
            if ("password".equals(icons.getChildAt(i).getTag())) click(icons.getChildAt(i));
        }
        ((EditText) page.findViewById(com.zendevan.R.id.accountEditText)).setText(username);
        ((EditText) page.findViewById(com.zendevan.R.id.passwordEditText)).setText("secret-1");
        click(page.findViewById(com.zendevan.R.id.loginBtn));
        waitUntil(() -> AccountPrefs.Companion.getPassId() == passid && !UserCenterConfig.syncCode.isEmpty());
        return username;
    }

    private <T extends Activity> T open(Class<T> type, android.content.ContextWrapper from) throws InterruptedException {
        waitUntil(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private User userInfo() throws InterruptedException {
        AtomicReference<User> user = new AtomicReference<>();
        UserCenterSDK.getInstance().requestUserInfoV4(new UserInfoRequestCallBack() {
            @Override
            public void onSuccess(User data) {
                user.set(data);
            }

            @Override
            public void onFail(int code, String message) {
            }
        });
        waitUntil(() -> user.get() != null);
        return user.get();
    }

    private BindPhoneActivity bindPage(String phone) throws Exception {
        signIn("");
        UserCenterSDK.getInstance().toBindPhoneActivity(host);
        BindPhoneActivity page = open(BindPhoneActivity.class, host);
        ((EditText) page.findViewById(com.zendevan.R.id.etPhone)).setText(phone);
        click(page.findViewById(com.zendevan.R.id.btnPhoneSendBindCode));
        waitUntil(() -> passport.codeFor(phone) != null);
        return page;
    }

    @Test
    public void bindPhoneWithTheCodeSent() throws Exception {
        BindPhoneActivity page = bindPage("13900000001");
        ((EditText) page.findViewById(com.zendevan.R.id.etVerifyCode)).setText(passport.codeFor("13900000001"));

        click(page.findViewById(com.zendevan.R.id.btnBinding));

        waitUntil(page::isFinishing);
        assertEquals("13900000001", userInfo().getPhone());
        assertTrue(userInfo().isBindPhone());
        assertEquals("13900000001", AccountPrefs.Companion.getString("phone"));
    }
}
