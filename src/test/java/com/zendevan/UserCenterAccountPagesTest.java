/*
 * Robolectric tests of the user-centre account pages, run against a local passport server and
 * AppServer. setUp rebuilds, for each test's new Application, the app config, the key-value store
 * and the service registry: the statistics, main and config services are proxy fakes, and the
 * account service is the real implementation. It then restarts the account SDK and waits until a
 * captcha id is available. Each test signs in a new account through the main screen's 我的 tab and
 * opens each next page from the intent the previous page started. The helpers sleep past the click
 * debounce and poll the main looper. The passport server and the account counter are static, so
 * they live across tests; AppServer is started and stopped for each test.
 */
package com.zendevan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.lib.account.AccountPrefs;
import com.lib.account.AccountServiceImpl;
import com.lib.account.AccountManager;
import com.lib.base.R;
import com.lib.base.util.AppConfig;
import com.lib.base.util.MmkvStore;
import com.lib.service.services.IConfigService;
import com.lib.service.services.IMainService;
import com.lib.service.services.IStatisticsService;
import com.telrovik.core.ui.activity.MainActivity;
import com.telrovik.core.ui.widget.HomeBottomView;
import com.zendevan.activity.AccountLogoffEntranceActivity;
import com.zendevan.activity.CancelSuccessActivity;
import com.zendevan.activity.BindPhoneActivity;
import com.zendevan.activity.ChangeAvatorActivity;
import com.zendevan.activity.ModifyPasswordActivity;
import com.zendevan.activity.PhoneCancelActivity;
import com.zendevan.activity.PwdGetByLocalActivity;
import com.zendevan.activity.PwdGetByPhone;
import com.zendevan.activity.PwdResetActivity;
import com.zendevan.activity.SingleAccountActivity;
import com.zendevan.activity.UCLoginActivity;
import com.zendevan.captcha.CaptchaManager;
import com.zendevan.library1.UserCenterConfig;
import com.zendevan.library1.model.User;
import com.zendevan.library1.util.DataUtil;
import com.zendevan.module.administration.AdminPageActivity;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import app.service.ServiceProvider;
import passport.PassportServer;
import server.AppServer;

/**
 * The account pages, each opened from the 我的 tab (its rows, or the admin page of its signed-in
 * row) or the account service's goto* call, by a user signed in there with a password, against
 * the user centre's stand-in (stubs/passport) and the app server's (stubs/server).
 */
@RunWith(RobolectricTestRunner.class)
public class UserCenterAccountPagesTest {
    /**
     * Started once by the first setUp and shared by all tests, then stopped after the class. It
     * keeps every account added so far.
     */
    private static PassportServer passport;
    /**
     * Static so each account name reader-p2-N is new for the shared server, whichever tests ran
     * before.
     */
    private static int accounts;
    /**
     * The pass id the server gave the latest account. Sign-in counts as done when AccountPrefs
     * reports this id.
     */
    private volatile int passid;
    private Application app;
    /**
     * The main screen the account pages are opened from. tearDown takes it down if a test built
     * it.
     */
    private ActivityController<MainActivity> main;

    @SuppressWarnings("unchecked")
    private static <T> T fake(Class<T> type, Map<String, Object> answers) {
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type},
                (proxy, method, args) -> answers.get(method.getName()));
    }

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        AppConfig.application = app;
        // The app config is filled in by hand, because nothing else sets it for the user-centre
        // code here.
        AppConfig.versionCode = 10000;
        AppConfig.appKey = "1.0.0";
        AppConfig.deviceId = "com.telrovik";
        AppConfig.fallbackChannelName = "local";
        // Clearing the flag makes init run again against this test's Application.
        MmkvStore.initialized = false;
        MmkvStore.init(app);
        Map<String, Object> stats = new HashMap<>();
        // The statistics fake reports an empty uid, and 1 for the first-uid-empty query.
        stats.put("get50Uid", "");
        stats.put("getFirstGetUidIsEmpty", 1);
        ServiceProvider.registerService("/service/statistics", fake(IStatisticsService.class, stats));
        ServiceProvider.registerService("/service/main", fake(IMainService.class, new HashMap<>()));
        Map<String, Object> config = new HashMap<>();
        // The config fake hands out keys read from the app's own resources, and isDev is false.
        config.put("getUCMid", app.getString(R.string.account_mid));
        config.put("getUCAesKey", app.getString(R.string.account_uc_aes));
        config.put("getUCAesIv", app.getString(R.string.account_uc_aes_iv));
        config.put("getUCSignKey", app.getString(R.string.account_uc_key));
        config.put("getWxAppId", app.getString(R.string.wx_app_id));
        config.put("isDev", false);
        ServiceProvider.registerService("/service/config", fake(IConfigService.class, config));
        ServiceProvider.registerService("/service/account", new AccountServiceImpl());
        // Only the first test starts the passport server. Later tests reuse it until stopPassport.
        if (passport == null) {
            passport = new PassportServer(app);
            passport.start();
        }
        AppServer.start();
        // each test has a new Application: the SDK is started again with it, as at the app's start
        Field initialized = AccountManager.class.getDeclaredField("initialized");
        initialized.setAccessible(true);
        // Clears the SDK's private initialized flag on its singleton so that the init call below
        // runs in full again.
        initialized.setBoolean(AccountManager.Companion.getInstance(), false);
        ServiceProvider.getAccountService().init(app);
        // Waits until the captcha manager returns its id, which shows the SDK is ready for
        // requests.
        waitUntil(() -> "uc-local-captcha".equals(CaptchaManager.getInstance().getCaptchaId(true)));
    }

    @After
    public void tearDown() throws Exception {
        // main is null when a test fails before reaching the main screen.
        if (main != null) main.pause().stop().destroy();
        AppServer.stop();
    }

    @AfterClass
    public static void stopPassport() {
        if (passport != null) {
            passport.stop();
            passport = null;
        }
    }

    private static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        // Up to 1000 rounds, each moving the looper clock 10 ms ahead and sleeping 10 ms of real
        // time, which is about 10 s in all.
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
        // Checks once more after the loop, so a timeout fails here with the condition still false.
        assertTrue(condition.getAsBoolean());
    }

    private static void click(View view) throws InterruptedException {
        // The 550 ms sleep before each click keeps it outside the previous click's debounce. The
        // idle afterwards runs what the click posted.
        Thread.sleep(550);
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String dialogText() throws InterruptedException {
        // Waits for a dialog that is both present and showing, then returns its content text.
        waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        return ((TextView) dialog.findViewById(com.zendevan.R.id.tv_content)).getText().toString();
    }

    /**
     * Signs a new account (reader-p2-n) in with its password through the login page that the
     * 我的 tab of the main screen opens, then comes back to the tab.
     */
    private void signIn(String phone) throws Exception {
        // Every account starts with the password "secret-1".
        passwordSignIn(loginPage(phone), "secret-1");
    }

    /**
     * The login page that the 我的 tab of the main screen opens, for a new account (reader-p2-n).
     */
    private UCLoginActivity loginPage(String phone) throws Exception {
        // Adds a new account with the next name and the given phone, and keeps its pass id for the
        // sign-in check.
        passid = passport.addAccount(phone, "reader-p2-" + (++accounts), "secret-1");
        main = Robolectric.buildActivity(MainActivity.class).setup();
        ((HomeBottomView) main.get().findViewById(com.telrovik.R.id.tab_layout)).getChildAt(3).performClick();
        waitUntil(() -> main.get().findViewById(com.telrovik.R.id.vg_user) != null);
        click(main.get().findViewById(com.telrovik.R.id.vg_user));
        // The login page is built from the intent the user row started on the Application.
        return Robolectric.buildActivity(UCLoginActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
    }

    private void passwordSignIn(UCLoginActivity page, String password) throws Exception {
        // The check box is ticked through a click on its layout when it starts unticked.
        if (!((android.widget.CheckBox) page.findViewById(com.zendevan.R.id.checkBox)).isChecked()) {
            page.findViewById(com.zendevan.R.id.checkBoxLayout).performClick();
        }
        LinearLayout icons = page.findViewById(com.zendevan.R.id.otherLoginIconLayout);
        for (int i = 0; i < icons.getChildCount(); i++) {
            // Switches the page to password login through the icon tagged "password".
            if ("password".equals(icons.getChildAt(i).getTag())) click(icons.getChildAt(i));
        }
        ((EditText) page.findViewById(com.zendevan.R.id.accountEditText)).setText("reader-p2-" + accounts);
        ((EditText) page.findViewById(com.zendevan.R.id.passwordEditText)).setText(password);
        click(page.findViewById(com.zendevan.R.id.loginBtn));
        // Sign-in is finished once the stored pass id is this account's and the SDK holds a sync
        // code.
        waitUntil(() -> AccountPrefs.Companion.getPassId() == passid && !UserCenterConfig.syncCode.isEmpty());
        // A pause and resume make the tab read the signed-in account again.
        main.pause().resume();
    }

    private String mineName() {
        return ((TextView) main.get().findViewById(com.telrovik.R.id.tv_user_name)).getText().toString();
    }

    @Test
    public void mineShowsTheSignedInAccount() throws Exception {
        signIn("13900000004");
        assertEquals("reader-p2-" + accounts, mineName());
        assertEquals("13900000004", ServiceProvider.getAccountService().getPhone());
    }

    private <T extends Activity> T open(Class<T> type, android.content.ContextWrapper from) throws InterruptedException {
        // Waits until the given context has started an activity, checks that it is the expected
        // class, and builds it from that same intent.
        waitUntil(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * Asks the server for the current account's info. onFail leaves the reference empty, so a
     * failed request shows up as waitUntil's assertion.
     */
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

    /**
     * The phone row of the account page opens binding (the page's binders leave the app's
     * user-info listener in place, which keeps the bound phone).
     */
    private BindPhoneActivity bindPage(String phone) throws Exception {
        // An empty phone makes an account with no bound phone.
        signIn("");
        click(main.get().findViewById(com.telrovik.R.id.vg_user));
        AdminPageActivity admin = open(AdminPageActivity.class, main.get());
        // The first row of the binder list opens phone binding.
        click(((ViewGroup) admin.findViewById(com.zendevan.R.id.account_binder_container)).getChildAt(0));
        BindPhoneActivity page = open(BindPhoneActivity.class, admin);
        ((EditText) page.findViewById(com.zendevan.R.id.etPhone)).setText(phone);
        click(page.findViewById(com.zendevan.R.id.btnPhoneSendBindCode));
        TextView send = page.findViewById(com.zendevan.R.id.btnPhoneSendBindCode);
        // Waits until the send button's label starts with the given prefix, after which a code
        // exists on the passport server.
        waitUntil(() -> send.getText().toString().startsWith("重新发送"));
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

    @Test
    public void wrongBindCodeShowsTheServerMessage() throws Exception {
        BindPhoneActivity page = bindPage("13900000002");
        // Picks whichever of two codes differs from the real one.
        String wrong = passport.codeFor("13900000002").equals("111111") ? "222222" : "111111";
        ((EditText) page.findViewById(com.zendevan.R.id.etVerifyCode)).setText(wrong);

        click(page.findViewById(com.zendevan.R.id.btnBinding));

        // The dialog shows the server's message, and the page stays open.
        assertEquals("验证码错误", dialogText());
        assertFalse(page.isFinishing());
        assertFalse(userInfo().isBindPhone());
    }

    private ModifyPasswordActivity passwordPage(String first, String second) throws Exception {
        signIn("");
        ServiceProvider.getAccountService().gotoChangePassword();
        // gotoChangePassword starts the page from the Application, not from an activity.
        ModifyPasswordActivity page = open(ModifyPasswordActivity.class, app);
        ((EditText) page.findViewById(com.zendevan.R.id.etPwd1)).setText(first);
        ((EditText) page.findViewById(com.zendevan.R.id.etPwd2)).setText(second);
        click(page.findViewById(com.zendevan.R.id.btnModifyPwd));
        return page;
    }

    @Test
    public void changePassword() throws Exception {
        ModifyPasswordActivity page = passwordPage("secret-22", "secret-22");
        waitUntil(page::isFinishing);
        // The passport server now accepts the new password for this account.
        assertTrue(passport.hasPassword("reader-p2-" + accounts, "secret-22"));
    }

    @Test
    public void mismatchedPasswordsAreRefusedBeforeAnyRequest() throws Exception {
        ModifyPasswordActivity page = passwordPage("secret-22", "secret-23");
        // Mismatched passwords are caught on the page itself, and the old password still works.
        assertEquals(app.getString(com.zendevan.R.string.modify_password_length_not_same), dialogText());
        assertFalse(page.isFinishing());
        assertTrue(passport.hasPassword("reader-p2-" + accounts, "secret-1"));
    }

    private ModifyNicknameActivity nicknamePage(String nickname) throws Exception {
        signIn("");
        // The nickname page is started from the Application.
        click(main.get().findViewById(com.telrovik.R.id.tv_change_nickname));
        ModifyNicknameActivity page = open(ModifyNicknameActivity.class, app);
        ((EditText) page.findViewById(com.zendevan.R.id.edt_nickname)).setText(nickname);
        click(page.findViewById(com.zendevan.R.id.nickname_submit));
        return page;
    }

    @Test
    public void setNickname() throws Exception {
        ModifyNicknameActivity page = nicknamePage("reading fox");
        waitUntil(page::isFinishing);
        assertEquals("reading fox", userInfo().getNickname());
        // The tab shows the new nickname only after it is resumed again.
        main.pause().resume();
        assertEquals("reading fox", mineName());
    }

    @Test
    public void blankNicknameIsRefused() throws Exception {
        ModifyNicknameActivity page = nicknamePage("   ");
        // Allows real time and one second of looper time for a request that must not happen.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(page.isFinishing());
        // The nickname is still the account name it was created with.
        assertEquals("reader-p2-" + accounts, userInfo().getNickname());
    }

    @Test
    public void changeAvatarFromAPickedImage() throws Exception {
        changeAvatar();
    }

    /**
     * After the next fetch of the account's info, 我的 draws the new avatar cut to a circle (real
     * pixels need native graphics).
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void mineShowsTheNewAvatarAsACircle() throws Exception {
        // With native graphics, real pixels of the drawn avatar can be read.
        changeAvatar();
        // the tab shows the avatar of the stored account info, fetched again here as at a start
        ServiceProvider.getAccountService().getUserInfoFromServer(null, null, true);
        waitUntil(() -> !ServiceProvider.getAccountService().getAvatar().isEmpty());
        main.pause().resume();
        ImageView avatar = main.get().findViewById(com.telrovik.R.id.iv_avatar);
        // Waits until the avatar is a decoded bitmap whose centre is the uploaded blue, not the
        // placeholder.
        waitUntil(() -> avatar.getDrawable() instanceof BitmapDrawable
                && blueAtCentre(((BitmapDrawable) avatar.getDrawable()).getBitmap()));
        // The corner pixel is fully transparent, which shows the image was cut to a circle.
        assertEquals(0, Color.alpha(((BitmapDrawable) avatar.getDrawable()).getBitmap().getPixel(0, 0)));
    }

    /** The uploaded blue square, not the placeholder (scaling may leave 0xfe for 0xff). */
    private static boolean blueAtCentre(Bitmap bitmap) {
        // Only the centre pixel is tested. Each channel gets a margin for scaling, as the note
        // above says.
        int c = bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
        return Color.alpha(c) == 255 && Color.red(c) < 16 && Color.green(c) < 16 && Color.blue(c) > 240;
    }

    /**
     * The crop's output falls back to the app's own folder: the upload reads that file.
     */
    @Test
    public void changeAvatarWhereThePublicPicturesFolderCannotBeMade() throws Exception {
        // Replaces the DCIM directory with a plain file, so a folder cannot be made there. Both
        // calls must succeed for the setup to count.
        File dcim = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        assertTrue(dcim.delete() && dcim.createNewFile());
        changeAvatar();
    }

    private void changeAvatar() throws Exception {
        signIn("");
        // Storage permissions are granted so the page goes straight to picking.
        shadowOf(app).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // FileProvider keeps each authority's folders from earlier tests, whose folders were others
        Field paths = FileProvider.class.getDeclaredField("sCache");
        // The cache is static and private, so it is reached by reflection and emptied.
        paths.setAccessible(true);
        ((Map<?, ?>) paths.get(null)).clear();
        Activity host = main.get();
        click(host.findViewById(com.telrovik.R.id.tv_change_avatar));
        ChangeAvatorActivity page = open(ChangeAvatorActivity.class, host);
        TextView title = page.findViewById(com.zendevan.R.id.title_tv);
        assertEquals("设置个人头像", title.getText().toString());
        // The title's full text fits the width measured from its own paint.
        assertTrue(title.getWidth() >= title.getPaint().measureText("设置个人头像")); // the title bar shows it
        click(page.findViewById(com.zendevan.R.id.tv_pick_belongto_uc2345));
        // The pick option starts ACTION_PICK for a result.
        Intent pick = shadowOf(page).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        File picked = new File(app.getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(picked)) {
            // A 64 × 48 PNG stands for the picked image. Its pixels are never read.
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Answers the pick with a file Uri, which makes the page start a crop.
        shadowOf(page).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        // the crop app writes its square into the page's output
        Intent crop = shadowOf(page).getNextStartedActivityForResult().intent;
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        // Writes a 48 × 48 blue PNG to the Uri the crop request names as its output.
        try (java.io.OutputStream out = app.getContentResolver().openOutputStream(crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
            Bitmap square = Bitmap.createBitmap(48, 48, Bitmap.Config.ARGB_8888);
            square.eraseColor(Color.BLUE); // opaque, so a cut corner shows
            square.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // A crop result with no data makes the page upload the file it chose as output.
        shadowOf(page).receiveResult(crop, Activity.RESULT_OK, new Intent());

        // The upload is done once the cached avatar URL is set, and it must match what the server
        // now reports.
        waitUntil(() -> !DataUtil.getString(app, "avatar_url_cache_v4").isEmpty());
        assertEquals(DataUtil.getString(app, "avatar_url_cache_v4"), userInfo().getAvatar());
    }

    /**
     * 忘记密码 from the login page: the account's phone code, a new password, then a sign-in with
     * it closes every user centre page on the way.
     */
    @Test
    public void resetPasswordThenSignIn() throws Exception {
        // This account is created but not signed in, so the flow starts on the login page.
        UCLoginActivity first = loginPage("13900000005");
        click(first.findViewById(com.zendevan.R.id.forgetPwdBtn));
        PwdGetByLocalActivity find = open(PwdGetByLocalActivity.class, first);
        ((EditText) find.findViewById(com.zendevan.R.id.et_username)).setText("reader-p2-" + accounts);
        click(find.findViewById(com.zendevan.R.id.btn_next));
        PwdGetByPhone code = open(PwdGetByPhone.class, find);
        TextView send = code.findViewById(com.zendevan.R.id.btn_get_msg_code);
        click(send);
        // Waits for the same label prefix as in phone binding before reading the code.
        waitUntil(() -> send.getText().toString().startsWith("重新发送"));
        ((EditText) code.findViewById(com.zendevan.R.id.et_msg_code)).setText(passport.codeFor("13900000005"));
        click(code.findViewById(com.zendevan.R.id.btn_next));
        PwdResetActivity reset = open(PwdResetActivity.class, code);
        ((EditText) reset.findViewById(com.zendevan.R.id.et_new_password)).setText("secret-2");
        ((EditText) reset.findViewById(com.zendevan.R.id.etPwd2)).setText("secret-2");
        click(reset.findViewById(com.zendevan.R.id.btn_next));

        // Saving the new password leads back to a new login page.
        UCLoginActivity second = open(UCLoginActivity.class, reset);
        passwordSignIn(second, "secret-2");

        // Signing in from that page closes every user-centre page opened along the way, and the
        // page name is the assertion message.
        for (Activity page : new Activity[]{first, find, code, reset, second}) {
            assertTrue(page.getClass().getSimpleName(), page.isFinishing());
        }
    }

    @Test
    public void cancelAccountByPhoneCode() throws Exception {
        // This account has a phone, which the code step below needs.
        signIn("13900000003");
        click(main.get().findViewById(com.telrovik.R.id.tv_account_cancel));
        AccountLogoffEntranceActivity entrance = open(AccountLogoffEntranceActivity.class, app);
        click(entrance.findViewById(com.zendevan.R.id.vg_logoff_single));
        SingleAccountActivity guide = open(SingleAccountActivity.class, entrance);
        click(guide.findViewById(com.zendevan.R.id.btn_sure));
        PhoneCancelActivity page = open(PhoneCancelActivity.class, guide);
        click(page.findViewById(com.zendevan.R.id.btnPhoneSendBindCode));
        TextView send = page.findViewById(com.zendevan.R.id.btnPhoneSendBindCode);
        waitUntil(() -> send.getText().toString().startsWith("重新发送"));
        ((EditText) page.findViewById(com.zendevan.R.id.etVerifyCode)).setText(passport.codeFor("13900000003"));

        click(page.findViewById(com.zendevan.R.id.btnNext));

        waitUntil(page::isFinishing);
        // The code page closes and starts the success page as it goes.
        assertEquals(CancelSuccessActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
        assertFalse(AccountPrefs.Companion.isLogin());
        // The account is signed out, and the server no longer accepts its old password.
        assertFalse(passport.hasPassword("reader-p2-" + accounts, "secret-1"));
    }
}
