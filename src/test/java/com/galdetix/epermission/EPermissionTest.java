/*
 * Exercises EPermission's runtime-permission flow under Robolectric: a request starts
 * PermissionExternalActivity, the test answers it by calling onRequestPermissionsResult directly,
 * and then checks the callback, the dialog fragment found by tag and the events read back from the
 * WlbStatistic log tag. setUp runs init and statistic setup and builds a fresh resumed
 * FragmentActivity before each test, because requests, dialogs and checks all run against that
 * activity. Further tests cover checkPermission, the preference move done by init, and the
 * overlay-permission callback.
 */
package com.galdetix.epermission;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import app.model.LinkInfo;
import app.permission.PermissionSp;

import com.galdetix.permissionsdk.ui.dialog.AbstractPmsDialog;
import com.pelvivia.WlbStatistic;

import permission.callback.PermissionCallback;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class EPermissionTest {
    private static final String CAMERA = Manifest.permission.CAMERA;

    private Application app;
    private FragmentActivity activity;
    private LinkInfo info;
    private LinkInfo[][] result;
    /**
     * Null until the request callback runs, so assertNull(allGranted) proves that no callback has
     * fired yet; result then holds the granted and denied arrays in that order.
     */
    private Boolean allGranted;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        EPermission.init(app);
        EPermission.setStatistic(true);
        WlbStatistic.init(app);
        // setup() takes the activity through create, start and resume, so the permission dialogs
        // can be added to its fragment manager.
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // The callback arrays are compared against this very object, so the tests expect the same
        // LinkInfo back, not a copy.
        info = new LinkInfo();
        info.urls = new String[]{CAMERA};
        info.enabled = true;
        info.visible = true;
    }

    /**
     * Requests the camera one by one and answers the system dialog with grantResult.
     */
    private void requestAndAnswer(int grantResult) {
        EPermission.requestPermission(activity, (granted, denied, all) -> {
            result = new LinkInfo[][]{granted, denied};
            allGranted = all;
        }, info);
        // Runs queued main-thread work so that any start the request posted has happened before
        // the next started activity is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(PermissionExternalActivity.class.getName(), intent.getComponent().getClassName());
        // Only create() is run, and the next assertion shows that the host has already asked for
        // the camera by that point.
        PermissionExternalActivity host = Robolectric.buildActivity(PermissionExternalActivity.class, intent).create().get();
        assertArrayEquals(new String[]{CAMERA}, shadowOf(host).getLastRequestedPermission().requestedPermissions);
        // The shadow grants the permission only for a granted answer, so later permission checks
        // agree with the result passed below.
        if (grantResult == PackageManager.PERMISSION_GRANTED) {
            shadowOf(app).grantPermissions(CAMERA);
        }
        // The system dialog never appears under Robolectric, so the result is handed to the host
        // directly, with request code 1.
        host.onRequestPermissionsResult(1, new String[]{CAMERA}, new int[]{grantResult});
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(host.isFinishing());
    }

    /**
     * Returns null when no fragment with that tag is attached, which is how the tests tell which
     * dialog is showing.
     */
    private Fragment dialog(String tag) {
        return activity.getSupportFragmentManager().findFragmentByTag(tag);
    }

    /**
     * Gathers the message of every log entry under the statistic tag; tests match whole JSON
     * strings with contains, so order is not checked.
     */
    private List<String> recordedEvents() {
        List<String> events = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("WlbStatistic")) {
            events.add(item.msg);
        }
        return events;
    }

    @Test
    public void grantedRequestGoesToTheCallbackAndIsRecorded() {
        requestAndAnswer(PackageManager.PERMISSION_GRANTED);

        assertEquals(Boolean.TRUE, allGranted);
        assertArrayEquals(new LinkInfo[]{info}, result[0]);
        assertEquals(0, result[1].length);
        assertNull(dialog("PmsWarningDialog"));
        List<String> events = recordedEvents();
        assertTrue(events.contains("{\"eventId\":\"runtime#request#CAMERA\"}"));
        assertTrue(events.contains("{\"eventId\":\"epermission_requestRuntimeStart_CAMERA\"}"));
        assertTrue(events.contains("{\"eventId\":\"epermission_requestRuntimeSuccess_CAMERA\"}"));
        assertTrue(events.contains("{\"eventId\":\"runtime#granted#CAMERA\"}"));
    }

    @Test
    public void deniedRequestShowsTheRationaleDialog() {
        // With a rationale allowed, a denial leads to the warning dialog; with it false, as in the
        // next test, it counts as denied for good and leads to the settings dialog.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(CAMERA, true);
        requestAndAnswer(PackageManager.PERMISSION_DENIED);

        assertNull(allGranted);
        assertNotNull(dialog("PmsWarningDialog"));
        assertNull(dialog("PmsSettingDialog"));
        // The denied link is marked checked even though the callback has not run.
        assertTrue(info.checked);
    }

    @Test
    public void alwaysDeniedRequestShowsTheSettingsDialog() {
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(CAMERA, false);
        requestAndAnswer(PackageManager.PERMISSION_DENIED);

        assertNull(allGranted);
        AbstractPmsDialog settingDialog = (AbstractPmsDialog) dialog("PmsSettingDialog");
        assertNull(dialog("PmsWarningDialog"));
        assertTrue(recordedEvents().contains("{\"eventId\":\"runtime#forever_denied#CAMERA\"}"));

        // "go to settings": the app's settings page opens; granted there, the request passes
        settingDialog.getPositiveButton().performClick();
        shadowOf(Looper.getMainLooper()).idle();
        PermissionExternalActivity host = Robolectric.buildActivity(PermissionExternalActivity.class,
                shadowOf(activity).getNextStartedActivity()).create().get();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                shadowOf(host).getNextStartedActivityForResult().intent.getAction());
        shadowOf(app).grantPermissions(CAMERA);
        // Result code 0 and null data are passed in both settings tests; only the shadow's grant
        // above differs, so the outcome comes from checking the permission again and not from the
        // result code.
        host.onActivityResult(1, 0, null);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(Boolean.TRUE, allGranted);
        assertArrayEquals(new LinkInfo[]{info}, result[0]);
    }

    @Test
    public void stillDeniedAfterTheSettingsEndsTheRequestDenied() {
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(CAMERA, false);
        requestAndAnswer(PackageManager.PERMISSION_DENIED);

        // back from the app's settings page without granting: the request ends as denied
        ((AbstractPmsDialog) dialog("PmsSettingDialog")).getPositiveButton().performClick();
        shadowOf(Looper.getMainLooper()).idle();
        PermissionExternalActivity host = Robolectric.buildActivity(PermissionExternalActivity.class,
                shadowOf(activity).getNextStartedActivity()).create().get();
        // Nothing was granted this time, so the same call ends the request with allGranted false
        // and the link in the denied array.
        host.onActivityResult(1, 0, null);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(Boolean.FALSE, allGranted);
        assertEquals(0, result[0].length);
        assertArrayEquals(new LinkInfo[]{info}, result[1]);
    }

    @Test
    public void checkReportsGrantedAndDeniedApartWithoutAsking() {
        shadowOf(app).grantPermissions(CAMERA);
        String[][] checked = new String[2][];
        // The given permissions are split by their current state: CAMERA, granted above, goes to
        // the first array and RECORD_AUDIO to the second.
        EPermission.checkPermission(activity, (granted, denied) -> {
            checked[0] = granted;
            checked[1] = denied;
        }, CAMERA, Manifest.permission.RECORD_AUDIO);
        shadowOf(Looper.getMainLooper()).idle();

        assertArrayEquals(new String[]{CAMERA}, checked[0]);
        assertArrayEquals(new String[]{Manifest.permission.RECORD_AUDIO}, checked[1]);
        // No activity was started, so nothing asked the user.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void initMovesTheOldPreferencesOnce() {
        // as on the first start, before setUp's init moved the (then empty) old file
        PermissionSp.removeValue("sp_need_reload_data");
        // Writes to the old file, named after the package with "_sp" and opened with mode 0, which
        // init is expected to copy into PermissionSp.
        app.getSharedPreferences(app.getPackageName() + "_sp", 0).edit()
                .putBoolean("show_privacy_agreement_key", false).commit();
        EPermission.init(app);
        assertFalse(PermissionSp.getBoolean("show_privacy_agreement_key", true));

        // The second init must not copy again; if it did, the old file's false would overwrite
        // this true and the last assertion would fail.
        PermissionSp.putBoolean("show_privacy_agreement_key", true);
        EPermission.init(app);
        assertTrue(PermissionSp.getBoolean("show_privacy_agreement_key", false));
    }

    @Test
    public void missingOverlayPermissionCallsOnDenied() {
        List<String> calls = new ArrayList<>();
        // the overlay permission is not granted by default
        EPermission.window(activity).setCallback(new PermissionCallback() {
            @Override
            public void onDenied() {
                calls.add("denied");
            }

            @Override
            public void onGranted() {
                calls.add("granted");
            }
        });

        // The callback runs once with denied and never with granted, synchronously within
        // setCallback, since no looper is idled in between.
        assertEquals(Collections.singletonList("denied"), calls);
    }
}
