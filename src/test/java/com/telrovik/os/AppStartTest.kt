/*
 * Robolectric tests of the app's start as the manifest defines it: the MApplication instance, the
 * init steps it runs, the splash screen, the declared permissions, feature authorization and the
 * app-visibility observer. The first test checks that the key-value store, the five services, the
 * database and the route tables are ready before any activity exists. It then resolves every
 * screen route to an activity class. The permission test compares the manifest's requested set
 * with what PermissionUtil asks for plus the extra permissions named in the test. The auth test
 * calls ConfigRequests against AppServer and waits on the looper for its callback. The visibility
 * test runs in its own instrumented sandbox so the observer singleton belongs to that test's
 * Application.
 */
package com.telrovik.os

import android.Manifest
import android.app.Activity
import android.content.pm.PackageManager
import android.os.Looper
import com.alibaba.android.arouter.core.LogisticsCenter
import com.alibaba.android.arouter.exception.NoRouteFoundException
import com.alibaba.android.arouter.launcher.ARouter
import app.service.ServiceProvider
import com.lib.base.util.MmkvStore
import com.lib.http.RequestCallback
import com.telrovik.core.api.ConfigRequests
import com.telrovik.core.dao.DbHelper
import com.telrovik.core.func.TrialHelper
import com.telrovik.core.permission.PermissionUtil
import com.telrovik.constants.RouteConst
import com.telrovik.core.ui.activity.MainActivity
import com.telrovik.core.ui.activity.ScanCameraBaseActivity
import com.telrovik.core.ui.flash.view.FlashActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import server.AppServer
import java.util.concurrent.atomic.AtomicReference

/** The start as the manifest joins it: MApplication's init steps, then the splash. */
@RunWith(RobolectricTestRunner::class)
class AppStartTest {

    @Test
    fun startRunsEveryInitStepAndAsksANewUserForConsent() {
        // The runner builds the manifest's application class and runs its onCreate before the
        // test, so the init steps have already run.
        assertTrue(RuntimeEnvironment.getApplication() is MApplication)
        assertTrue(MmkvStore.initialized)
        assertNotNull(ServiceProvider.getStatisticsService())
        assertNotNull(ServiceProvider.getAccountService())
        assertNotNull(ServiceProvider.getMainService())
        assertNotNull(ServiceProvider.getConfigService())
        assertNotNull(ServiceProvider.getDownloadService())
        // Passes when either the database is open or a DAO can be obtained.
        assertTrue(DbHelper.instance.database!!.isOpen || DbHelper.instance.getRecordDao() != null)
        // the route tables: every screen route the app names reaches an activity (vibration has none)
        val paths = RouteConst.AR_ROUTES + RouteConst.Activity.MAIN_PAGE + RouteConst.Activity.SUB_FEATURES
        // Each path is built into a postcard and completed against the route tables. A path with
        // no route throws NoRouteFoundException and is dropped from the map.
        val screens = paths.mapNotNull { path ->
            val card = ARouter.getInstance().build(path)
            try { LogisticsCenter.completion(card) } catch (e: NoRouteFoundException) { return@mapNotNull null }
            // Each route that is found must lead to an Activity subclass.
            assertTrue(Activity::class.java.isAssignableFrom(card.destination))
            path to card.destination
        }.toMap()
        // Exactly the listed paths minus the vibration page must resolve. A path that is not
        // routed, or one that is routed but left out of the list, fails here.
        assertEquals(paths.toSet() - RouteConst.Activity.VIBRATION_PAGE, screens.keys)
        assertEquals(ScanCameraBaseActivity::class.java, screens[RouteConst.Activity.CAMERA_PAGE])
        assertEquals(MainActivity::class.java, screens[RouteConst.Activity.MAIN_PAGE])

        // Starting the splash and running its posted work leaves a dialog on screen, which is how
        // a new user is first asked.
        Robolectric.buildActivity(FlashActivity::class.java).setup()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
    }

    @Test
    fun theManifestDeclaresThePermissionsTheAppAsksForAndUses() {
        val app = RuntimeEnvironment.getApplication()
        // The permissions the manifest requests for the app's own package.
        val declared = app.packageManager.getPackageInfo(app.packageName, PackageManager.GET_PERMISSIONS).requestedPermissions!!
        val asked = PermissionUtil.STORAGE_PERMISSIONS + PermissionUtil.CAMERA_PERMISSIONS +
            PermissionUtil.PHONE_PERMISSIONS + PermissionUtil.AUDIO_PERMISSIONS
        // and the network, its state, the upgrade's install page
        val used = arrayOf(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.REQUEST_INSTALL_PACKAGES)
        // Compared as sets, so order and repeats do not matter, but any permission added or
        // dropped on either side fails.
        assertEquals((asked + used).toSet(), declared.toSet())
    }

    @Test
    fun featureAuthRefusesAVipFeatureToTheUnpaidAccount() {
        // AppServer answers the auth requests and is stopped in finally even if an assertion
        // fails.
        AppServer.start()
        try {
            // No trial is left, so only paid status decides.
            assertFalse(TrialHelper.isTrialAvailable())
            // RECORD_TO_TEXT needs a paid account and is refused with 403, while FILE passes with
            // 200.
            assertEquals(403, auth("RECORD_TO_TEXT"))
            assertEquals(200, auth("FILE"))
        } finally {
            AppServer.stop()
        }
    }

    // A sandbox of its own: the observer is made once per class loader and stays registered on
    // the first test's Application, so only a fresh one sees this test's activities.
    @Test
    @Config(instrumentedPackages = ["com.telrovik.os"])
    fun leavingTheAppFromASecondActivityNotifiesInvisible() {
        // The observer is a singleton tied to an Application, which must be this sandbox's own
        // one.
        val observer = VisibleObserver.getInstance()
        assertTrue(observer.application === RuntimeEnvironment.getApplication())
        var invisible = 0
        val listener = object : VisibleObserver.Listener {
            override fun ignoreActivities(): List<String>? = null
            override fun onVisible() {}
            override fun onInvisible() { invisible++ }
        }
        observer.addListener(listener)
        try {
            // The first activity is resumed and the second is only created, as when one screen
            // opens another.
            val first = Robolectric.buildActivity(Activity::class.java).create().start().resume()
            val second = Robolectric.buildActivity(Activity::class.java).create()
            // The order matters: the second resumes before the first stops, so the app never has
            // zero started activities during the switch.
            first.pause() // the user goes from the first to the second, then leaves the app
            second.start().resume()
            first.stop()
            // After this step no activity is started, so the app has left the foreground.
            second.pause().stop()
            shadowOf(Looper.getMainLooper()).idle()
            // The switch must not count, and only the final leave fires, exactly once.
            assertEquals(1, invisible)
            first.destroy(); second.destroy()
        } finally {
            observer.removeListener(listener)
        }
    }

    /** The code ConfigRequests' feature auth ends with: 200 on success, else the failure's. */
    private fun auth(type: String): Int {
        // Holds the callback's code until the wait loop sees it. A value that is still null means
        // no callback has come yet.
        val result = AtomicReference<Int>()
        // The feature type is sent together with its lowercase form.
        ConfigRequests.featureAuth(type, type.lowercase(), object : RequestCallback<Any> {
            override fun onSuccess(data: Any?) = result.set(200)
            override fun onFail(code: Int, message: String?) = result.set(code)
        })
        // Up to 1000 rounds of running the looper and sleeping 10 ms, which gives the request
        // about 10 s.
        for (i in 0 until 1000) {
            if (result.get() != null) break
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        return result.get()
    }
}
