/*
 * Drives the upgrade flow end to end under Robolectric against a local UpgradeServer that serves
 * one version record built by each test. setUp installs a tiny channel-stamped APK as the app's
 * source, clears the static preferences and initialises UpgradeManager. Each test then starts the
 * server, calls UpgradeManager.checkUpdate and polls the main looper until the proxy callback
 * records the expected event. Dialogs are taken from the queue of started activities, built with
 * Robolectric and clicked through. tearDown stops the server and clears ChannelReader's cached
 * channel so the next test reads the APK again.
 */
package com.jaltetor.upgradecore;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.jaltetor.commonlib.interfacz.IUpgradeCallback;
import com.jaltetor.commonlib.utils.MD5;
import com.jaltetor.commonlib.utils.SPUtil;
import com.jaltetor.upgradecore.config.UpgradeConfig;
import com.jaltetor.upgradecore.manager.UpgradeManager;
import com.jaltetor.upgradecore.ui.DialogAppInstallForUpdateActivity;
import com.jaltetor.upgradecore.utils.ApkExtraInfoUtil;
import com.lib.base.util.AppConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import apkwriter.ChannelWriter;
import app.channel.ChannelReader;
import app.reader.ApkChannelReader;
import io.sigpipe.jbsdiff.Diff;
import upgradeserver.UpgradeServer;

@RunWith(RobolectricTestRunner.class)
public class UpgradeTest {
    private Application app;
    private UpgradeServer server;
    /**
     * Each callback call lands here as the method name followed by Arrays.toString of its
     * arguments, e.g. onErrorUpgrade[606, ...]; a copy-on-write list so heard can iterate while
     * another thread adds to it.
     */
    private final List<String> events = new CopyOnWriteArrayList<>();
    /**
     * Records every IUpgradeCallback call into events and answers null, which fits only void or
     * reference return types.
     */
    private final IUpgradeCallback callback = (IUpgradeCallback) Proxy.newProxyInstance(getClass().getClassLoader(),
            new Class<?>[]{IUpgradeCallback.class}, (proxy, method, args) -> {
                events.add(method.getName() + (args == null ? "" : Arrays.toString(args)));
                return null;
            });
    private File dir;
    /**
     * The bare old build, without the channel that setUp writes into the installed copy; the patch
     * test diffs against it and keys the patch by its MD5.
     */
    private byte[] oldBuild;

    /** A zip of one entry with an APK Signing Block holding a stand-in signature pair. */
    private static byte[] build(String dex) throws Exception {
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(zip)) {
            ZipEntry entry = new ZipEntry("classes.dex");
            entry.setTime(0);
            out.putNextEntry(entry);
            out.write(dex.getBytes(StandardCharsets.UTF_8));
        }
        byte[] bytes = zip.toByteArray();
        // Reads the central directory offset from the end-of-central-directory record, which sits
        // 6 bytes before the end when the zip has no comment.
        int cd = ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN).getInt(bytes.length - 6);
        byte[] signature = "v2 signature".getBytes(StandardCharsets.US_ASCII);
        // Signing block layout: size (8 bytes), one ID-value pair with its 8-byte length, the size
        // again, then the 16-byte magic; for the 12-byte signature the block is 56 bytes, both
        // size fields hold 48 (all but the first field) and the pair length is 16 (4-byte ID plus
        // value).
        ByteBuffer block = ByteBuffer.allocate(signature.length + 44).order(ByteOrder.LITTLE_ENDIAN)
                .putLong(signature.length + 36).putLong(signature.length + 4).putInt(0x7109871a).put(signature)
                .putLong(signature.length + 36).put("APK Sig Block 42".getBytes(StandardCharsets.US_ASCII));
        // The block goes between the entries and the central directory, where APK readers look for
        // it.
        ByteBuffer apk = ByteBuffer.allocate(bytes.length + block.capacity()).order(ByteOrder.LITTLE_ENDIAN)
                .put(bytes, 0, cd).put(block.array()).put(bytes, cd, bytes.length - cd);
        // The central directory has moved by the block's length, so its offset in the end record
        // is rewritten as cd + 56.
        return apk.putInt(apk.capacity() - 6, cd + block.capacity()).array();
    }

    private File write(String name, byte[] bytes) throws Exception {
        File file = new File(dir, name);
        Files.write(file.toPath(), bytes);
        return file;
    }

    private void startServer(JsonObject version) throws Exception {
        JsonArray versions = new JsonArray();
        versions.add(version);
        server = new UpgradeServer(app.getString(R.string.upgrade_auth_key), versions).start(app.getString(R.string.upgrade_server_base_url));
    }

    private JsonObject version(int code, byte[] apk) throws Exception {
        JsonObject version = new JsonObject();
        version.addProperty("version", code);
        version.addProperty("user_version", "1.1.0");
        version.addProperty("updatelog", "Faster scans");
        // The APK is written to the temp directory under a name carrying the version code, and the
        // record holds its path.
        version.addProperty("apk", write("app-" + code + ".apk", apk).getPath());
        return version;
    }

    /**
     * Polls up to 1000 times, idling the main looper and sleeping 10 ms between tries, so about
     * ten seconds at most, then fails the test if the condition still does not hold.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }

    /**
     * Prefix match, so a name alone or a name with the start of its argument list, such as
     * onErrorUpgrade[606, both work.
     */
    private boolean heard(String event) {
        for (String e : events) {
            if (e.startsWith(event)) {
                return true;
            }
        }
        return false;
    }

    /** The next started activity that the test looks for, skipping the others. */
    private Intent started(String action, int type) {
        // Each intent taken here is gone from the queue, so a skipped activity cannot be found by
        // a later call and the order of these calls in a test matters.
        for (Intent intent; (intent = shadowOf(app).getNextStartedActivity()) != null; ) {
            // With no action the intent matches on its int extra type, absent counting as 0; with
            // an action only the action is compared.
            if (action == null ? intent.getIntExtra("type", 0) == type : action.equals(intent.getAction())) {
                return intent;
            }
        }
        return null;
    }

    /**
     * Makes the active network a connected Wi-Fi one, which the patch test needs for a download
     * that does not ask first.
     */
    private void wifi() {
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        AppConfig.application = app;
        dir = Files.createTempDirectory("upgrade").toFile();
        // the installed app: the old build with its channel
        oldBuild = build("old classes");
        File installed = write("installed.apk", oldBuild);
        // writeChannel stamps the channel into the file in place; the patch test later expects the
        // merged APK to carry the same channel.
        assertTrue(ChannelWriter.writeChannel(installed, installed, "huawei"));
        app.getApplicationInfo().sourceDir = installed.getPath();
        // SPUtil keeps the preferences of the first test's application: start from this one's
        Field prefs = SPUtil.class.getDeclaredField("sharedPreferencesMap");
        prefs.setAccessible(true);
        ((Map<?, ?>) prefs.get(null)).clear();
        // Runs after the installed APK and preferences are in place; the patch test waits for a
        // value init derives from that APK.
        UpgradeManager.init(app, false, new UpgradeConfig.UpgradeConfigBuilder().setAppkey("test-app")
                .setPopBlackList(Collections.<String>emptyList()).build());
        // Leaves a created, started and resumed plain activity behind before any check runs.
        Robolectric.buildActivity(Activity.class).setup();
    }

    @After
    public void tearDown() throws Exception {
        if (server != null) {
            server.stop();
        }
        // the check read the installed APK's channel, which ChannelReader keeps
        Field channel = ChannelReader.class.getDeclaredField("channel");
        channel.setAccessible(true);
        channel.set(null, null);
    }

    @Test
    public void automaticCheckOffersTheNewerVersionUntilItIsIgnored() throws Exception {
        startServer(version(2, build("new classes")));
        UpgradeManager.checkUpdate(app, false, callback, null);
        waitFor(() -> heard("onUpdateDialogShow"));
        // The update offer is the started activity whose type extra is TYPE_UPDATE.
        Intent offer = started(null, DialogAppInstallForUpdateActivity.TYPE_UPDATE);
        DialogAppInstallForUpdateActivity dialog = Robolectric.buildActivity(DialogAppInstallForUpdateActivity.class, offer).setup().get();
        assertEquals("Version 1.1.0", ((TextView) dialog.findViewById(com.jaltetor.upgradeui.R.id.tv_version_code)).getText().toString());
        assertEquals("Faster scans", ((TextView) dialog.findViewById(com.jaltetor.upgradeui.R.id.tv_update_log)).getText().toString());

        // Ignoring this version closes the dialog at once; the second check below must then end
        // without offering it again.
        dialog.findViewById(com.jaltetor.upgradeui.R.id.tv_ignore_this_version).performClick();
        assertTrue(dialog.isFinishing());
        // Cleared so that the second check's events are judged on their own.
        events.clear();
        Thread.sleep(5);
        UpgradeManager.checkUpdate(app, false, callback, null);
        waitFor(() -> heard("onFinishUpgrade"));
        assertTrue(heard("onResponseUpgrade"));
        // The server still answered, yet no TYPE_UPDATE dialog was started.
        assertNull(started(null, DialogAppInstallForUpdateActivity.TYPE_UPDATE));
    }

    @Test
    public void manualCheckWithNoNewerVersionSaysSo() throws Exception {
        // The served version 1 must count as not newer than the installed app for this test.
        startServer(version(1, build("same classes")));
        UpgradeManager.checkUpdate(app, true, callback, null);
        waitFor(() -> heard("onErrorUpgrade"));
        assertEquals(app.getString(R.string.update2345_version_is_recent), ShadowToast.getTextOfLatestToast());
        // The loading dialog is sought first because started consumes the queue; the update dialog
        // is then looked for among what remains.
        assertTrue(started(null, DialogAppInstallForUpdateActivity.TYPE_LOADING) != null);
        assertNull(started(null, DialogAppInstallForUpdateActivity.TYPE_UPDATE));
    }

    @Test
    public void downloadWhoseMd5DoesNotMatchIsRefused() throws Exception {
        JsonObject version = version(2, build("new classes"));
        // A fixed digest that the served build's MD5 does not match.
        version.addProperty("md5", "0123456789abcdef0123456789abcdef");
        startServer(version);
        UpgradeManager.checkUpdate(app, true, callback, null);
        waitFor(() -> heard("onUpdateDialogShow"));
        Robolectric.buildActivity(DialogAppInstallForUpdateActivity.class, started(null, DialogAppInstallForUpdateActivity.TYPE_UPDATE))
                .setup().get().findViewById(com.jaltetor.upgradeui.R.id.bt_confirm_update).performClick();
        // not on Wi-Fi: the download waits for the user's yes
        Intent notWifi = started(null, DialogAppInstallForUpdateActivity.TYPE_NOT_WIFI);
        Robolectric.buildActivity(DialogAppInstallForUpdateActivity.class, notWifi).setup().get()
                .findViewById(com.jaltetor.upgradeui.R.id.update2345_confirm).performClick();
        waitFor(() -> heard("onErrorUpgrade"));
        // The test requires 606 as the first argument of the error callback for this refusal.
        assertTrue(heard("onErrorUpgrade[606"));
        assertNull(started(Intent.ACTION_VIEW, 0));
        // Nothing was stored under the digest key, while a good download is recorded in SPUtil
        // under an MD5, as the patch test shows.
        assertEquals("", SPUtil.getValue("0123456789abcdef0123456789abcdef", ""));
    }

    @Test
    public void silentUpgradeMergesThePatchIntoTheNewFullApkAndInstallsIt() throws Exception {
        byte[] newBuild = build("new classes, and a few more of them");
        ByteArrayOutputStream patch = new ByteArrayOutputStream();
        // jbsdiff writes a bsdiff patch that turns the old build into the new one.
        Diff.diff(oldBuild, newBuild, patch);
        File patchFile = write("2.patch", patch.toByteArray());
        JsonObject version = version(2, newBuild);
        JsonObject patches = new JsonObject();
        // Patches are keyed by the MD5 of the bare old build, without the channel, which must
        // match the installed APK's build MD5 the check sends.
        patches.addProperty(MD5.getFileMd5(write("old.apk", oldBuild)), patchFile.getPath());
        version.add("patches", patches);
        // on Wi-Fi: download without asking, then install after the countdown
        version.addProperty("networkUpdateMethod", 2);
        startServer(version);
        wifi();
        // the installed APK's build MD5 (old_md5 of the check) is worked out at init
        waitFor(() -> !SPUtil.getValue("key_remove_extra_string_installed_apk_md5", "").isEmpty());

        UpgradeManager.checkUpdate(app, false, callback, null);
        waitFor(() -> heard("onUpdateDialogShow"));
        // The download began without a dialog first, reported through onStaticDownload with true.
        assertTrue(heard("onStaticDownload[true]"));
        DialogAppInstallForUpdateActivity downloaded = Robolectric.buildActivity(DialogAppInstallForUpdateActivity.class,
                started(null, DialogAppInstallForUpdateActivity.TYPE_UPDATE)).setup().get();
        // When the dialog opens the download has already finished: the finished label shows and
        // the dialog closes itself.
        assertEquals(View.VISIBLE, downloaded.findViewById(com.jaltetor.upgradeui.R.id.tv_download_finish).getVisibility());
        assertTrue(downloaded.isFinishing());
        // The force-install tip holds the countdown; idling the looper for 4 seconds lets it run
        // out and start the installer.
        Robolectric.buildActivity(DialogAppInstallForUpdateActivity.class, started(null, DialogAppInstallForUpdateActivity.TYPE_FORCE_INSTALL_TIP)).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));

        Intent install = started(Intent.ACTION_VIEW, 0);
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("com.translate.cloud.upgrade.fileprovider", install.getData().getAuthority());
        // SPUtil maps the patch file's MD5 to the merged APK's path.
        File merged = new File(SPUtil.getValue(MD5.getFileMd5(patchFile), ""));
        // The merged APK keeps the installed APK's channel and is tagged apk_from=diff.
        assertEquals("huawei", ApkChannelReader.readChannel(merged));
        assertEquals("diff", ApkExtraInfoUtil.Reader.readValue(merged, "apk_from"));
        File asBuilt = new File(dir, "as-built.apk");
        // Once the channel is removed the bytes must equal the new build exactly, so the merge
        // reproduced it.
        assertTrue(ChannelWriter.removeChannel(merged, asBuilt));
        assertArrayEquals(newBuild, Files.readAllBytes(asBuilt.toPath()));
    }
}
