/*
 * Robolectric tests of the main screen and the screens it leads to. They cover the splash consent,
 * the bottom tabs, back-to-exit, feature cards routed by ARouter, the camera-permission flow, the
 * ruler tool drawn through the ScreenTextureView shadow, the update check against a local
 * UpgradeServer, and the records tab's rename through RenameDialog. Routing and saving happen off
 * the main thread, so `idle`, `waitFor` and `nextStarted` alternate looper drains with short
 * sleeps. Screens built through `main` or added to `screens` are destroyed after each test, and
 * sleeps of about 600 ms before taps clear ClickUtils' debounce.
 */
package com.telrovik.core.ui

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.SurfaceTexture
import android.os.Looper
import android.util.TypedValue
import android.view.MotionEvent
import android.view.TextureView
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.galdetix.epermission.PermissionExternalActivity
import com.galdetix.permissionsdk.ui.dialog.AbstractPmsDialog
import com.telrovik.R
import com.telrovik.core.dao.DbHelper
import com.telrovik.core.dao.RecordEntity
import com.telrovik.core.ui.activity.FileResultActivity
import com.telrovik.core.ui.activity.MainActivity
import com.telrovik.core.ui.activity.RulerToolActivity
import com.telrovik.core.ui.activity.ScanCameraBaseActivity
import com.telrovik.core.ui.activity.SubFeaturesActivity
import com.telrovik.core.ui.dialog.RenameDialog
import com.telrovik.core.ui.flash.view.FlashActivity
import com.telrovik.core.ui.widget.HomeBottomView
import com.telrovik.core.ui.widget.HomeContentView
import com.telrovik.core.ui.widget.RulerToolView
import com.google.gson.JsonArray
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowTextureView
import org.robolectric.shadows.ShadowToast
import upgradeserver.UpgradeServer

/** The device's screen under a TextureView, which Robolectric lacks: each frame is drawn on a bitmap. */
@Implements(TextureView::class)
class ScreenTextureView : ShadowTextureView() {
    /**
     * Hands out a fresh bitmap canvas of the view's size. Both sides are at least 1 px, because
     * `Bitmap.createBitmap` throws on a zero size before layout.
     */
    @Implementation
    protected fun lockCanvas(): Canvas = Canvas(Bitmap.createBitmap(realView.width.coerceAtLeast(1), realView.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888))

    /**
     * Each posted frame is only counted, and its bitmap is dropped.
     */
    @Implementation
    protected fun unlockCanvasAndPost(canvas: Canvas) {
        frames++
    }

    companion object {
        /**
         * Static and volatile, so a test thread polling `frames` sees increments made on the
         * drawing thread.
         */
        @Volatile
        var frames = 0
    }
}

/** The main screen: its tabs, feature cards and the records tab's rename. */
@RunWith(RobolectricTestRunner::class)
class MainScreenTest {

    /**
     * Runs due main-looper tasks, optionally sleeps so background threads can post results, then
     * runs what they posted.
     */
    private fun idle(ms: Long = 0) {
        shadowOf(Looper.getMainLooper()).idle()
        if (ms > 0) Thread.sleep(ms)
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * Up to 300 tries, each after at least 20 ms, so at least 6 s. Throws AssertionError if the
     * view never appears.
     */
    private fun <T : View> waitFor(find: () -> T?): T {
        for (i in 0 until 300) {
            find()?.let { return it }
            idle(20)
        }
        throw AssertionError("view not shown")
    }

    private val screens = ArrayList<ActivityController<out Activity>>()

    /** The screens are closed after each test, so their lifecycle listeners don't outlive it. */
    @After
    fun closeScreens() {
        screens.forEach { it.pause().stop().destroy() }
        // Runs whatever the destroy steps posted.
        idle()
    }

    /**
     * The optional `cmd` extra picks the tab the screen opens on.
     */
    private fun main(cmd: String? = null): MainActivity {
        val intent = Intent(RuntimeEnvironment.getApplication(), MainActivity::class.java)
        if (cmd != null) intent.putExtra("cmd", cmd)
        return Robolectric.buildActivity(MainActivity::class.java, intent).setup().also { screens.add(it) }.get().also { idle() }
    }

    private fun tabTitles(activity: MainActivity): List<String> {
        val bar = activity.findViewById<HomeBottomView>(R.id.tab_layout)
        // Reads each tab's label from its `bottomtext` view in bar order.
        return (0 until bar.childCount).map { bar.getChildAt(it).findViewById<TextView>(R.id.bottomtext).text.toString() }
    }

    // A sandbox of its own (a class loader of its own): consent starts the SDKs, whose once-a-process
    // set-up would otherwise carry over into later test classes (the user centre's)
    @Test
    @Config(instrumentedPackages = ["com.telrovik.core.ui.flash"])
    fun startReachesTheMainScreenAfterConsent() {
        // The splash is kept in `screens`, so it is destroyed after the test.
        val flash = Robolectric.buildActivity(FlashActivity::class.java).setup().also { screens.add(it) }.get()
        idle()
        // Exactly one consent dialog fragment must be showing.
        val consent = flash.supportFragmentManager.fragments.filterIsInstance<AbstractPmsDialog>().single()
        consent.getPositiveButton().performClick()
        idle()
        flash.findViewById<View>(R.id.tv_enter).performClick() // the one-time guide's enter button
        val started = shadowOf(flash).nextStartedActivity
        assertEquals(MainActivity::class.java.name, started.component!!.className)
    }

    @Test
    fun theMainScreenShowsFourTabsAndATabClickSwitchesThePage() {
        val activity = main()
        assertEquals(listOf("首页", "文档", "工具", "我的"), tabTitles(activity))
        // The screen starts on page 0.
        assertEquals(0, activity.findViewById<HomeContentView>(R.id.content_main).currentItem)
        val bar = activity.findViewById<HomeBottomView>(R.id.tab_layout)
        // The fourth tab is at index 3.
        bar.getChildAt(3).performClick()
        idle(100)
        assertEquals(3, activity.findViewById<HomeContentView>(R.id.content_main).currentItem)
        assertTrue(bar.getChildAt(3).findViewById<View>(R.id.bottomtext).isSelected)
        // The user name view shows that the last tab's page has loaded.
        waitFor { activity.findViewById<View>(R.id.tv_user_name) }
    }

    @Test
    fun oneBackPressOnlyWarnsAndASecondWithinTwoSecondsExits() {
        val activity = main()
        // The first press only shows the warning toast.
        activity.onBackPressed()
        assertEquals(activity.getString(R.string.press_one_more_time_to_exit), ShadowToast.getTextOfLatestToast())
        assertTrue(!activity.isFinishing)
        // The second press comes right away, well inside two seconds, so the screen finishes.
        activity.onBackPressed()
        assertTrue(activity.isFinishing)
    }

    /** Taps the home (or tools) card with this title; ARouter runs its interceptors on a thread of its own, then starts the route. */
    private fun tapCard(activity: MainActivity, title: String, listId: Int = R.id.rv_features): Intent? {
        giveARouterThisApp()
        val list = waitFor { activity.findViewById<RecyclerView>(listId) }
        Thread.sleep(600) // past ClickUtils' debounce
        // Scrolls to each position so an off-screen card gets bound. The scan stops at the first
        // match, and `waitFor` repeats it until the list is ready.
        val card = waitFor {
            (0 until list.adapter!!.itemCount).firstNotNullOfOrNull {
                list.scrollToPosition(it)
                idle()
                findCard(list, title)
            }
        }
        card.performClick()
        return nextStarted(activity)
    }

    private fun nextStarted(activity: Activity): Intent? {
        // Up to 150 rounds of about 20 ms. Returns null instead of failing, so callers decide.
        for (i in 0 until 150) {
            shadowOf(activity.application).nextStartedActivity?.let { return it }
            idle(20)
        }
        return null
    }

    @Test
    fun aFeatureCardWithSubFeaturesOpensTheSubFeaturesScreen() {
        val started = tapCard(main("home"), "证件扫描")
        assertEquals(SubFeaturesActivity::class.java.name, started!!.component!!.className)
        val sub = Robolectric.buildActivity(SubFeaturesActivity::class.java, started).setup().also { screens.add(it) }.get()
        // Waits until the sub-feature list has bound rows.
        val rows = waitFor { sub.findViewById<RecyclerView>(R.id.rv_sub_features).takeIf { it.childCount > 0 } }
        assertTrue((0 until rows.childCount).any {
            rows.getChildAt(it).findViewById<TextView>(R.id.tv_title).text.contains("身份证") })
    }

    @Test
    fun aCameraCardAsksForTheCameraPermissionBeforeItOpensTheCamera() {
        // the first feature entry asks once for the phone state first: granted already here
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE)
        val activity = main("home")
        // the permission library asks from a host page of its own, under the app's overlay
        val ask = tapCard(activity, "文件扫描")!!
        assertEquals(PermissionExternalActivity::class.java.name, ask.component!!.className)
        val overlay = activity.findViewById<View>(R.id.fl_permission_add_view)
        // The overlay's title states which permission is being asked for.
        assertEquals("我们将申请相机权限", overlay.findViewById<TextView>(R.id.tv_title).text.toString())
        val host = Robolectric.buildActivity(PermissionExternalActivity::class.java, ask).create().get()
        // Only the camera permission is asked for.
        assertEquals(listOf(Manifest.permission.CAMERA), shadowOf(host).lastRequestedPermission.requestedPermissions.toList())

        shadowOf(activity.application).clearNextStartedActivities() // the system's permission prompt
        shadowOf(activity.application).grantPermissions(Manifest.permission.CAMERA)
        // Request code 1 with result 0, which is PackageManager.PERMISSION_GRANTED, reports the
        // grant to the host page.
        host.onRequestPermissionsResult(1, arrayOf(Manifest.permission.CAMERA), intArrayOf(0))
        val started = nextStarted(activity)
        assertEquals(ScanCameraBaseActivity::class.java.name, started!!.component!!.className)
        // The camera screen receives the feature type FILE.
        assertEquals("FILE", started.getStringExtra("key_type"))
    }

    @Test
    @Config(shadows = [ScreenTextureView::class])
    fun theToolsTabsRulerShowsTheLengthUnderTheDraggedIndicator() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE)
        val started = tapCard(main("tool"), "长度测量", R.id.rv_tools)!!
        assertEquals(RulerToolActivity::class.java.name, started.component!!.className)
        val page = Robolectric.buildActivity(RulerToolActivity::class.java, started).setup().also { screens.add(it) }.get()
        val ruler = page.findViewById<RulerToolView>(R.id.ruler_view)
        // Robolectric never makes the surface available by itself, so the callback is made by hand
        // to draw the first frame.
        ruler.onSurfaceTextureAvailable(SurfaceTexture(0), ruler.width, ruler.height) // its first frame
        idleUntil(500) { ScreenTextureView.frames > 0 }
        // 23 ticks and a half to the right: 2 cm 3 mm
        val dm = page.resources.displayMetrics
        // One millimetre in pixels plus the density rounded to whole pixels is the distance this
        // test steps per tick.
        val step = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_MM, 1f, dm) + Math.round(dm.density)
        // The drag starts 12 dp from the left.
        val start = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12f, dm)
        // Down at the start, then a move and an up 23.5 steps to the right. Half a step lands
        // between ticks 23 and 24, which reads 23 mm.
        for ((action, x) in listOf(MotionEvent.ACTION_DOWN to start, MotionEvent.ACTION_MOVE to start + 23.5f * step, MotionEvent.ACTION_UP to start + 23.5f * step)) {
            ruler.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, 50f, 0))
        }
        assertEquals("2厘米", page.findViewById<TextView>(R.id.tv_cm).text.toString())
        assertEquals("3毫米", page.findViewById<TextView>(R.id.tv_mm).text.toString())
    }

    @Test
    fun checkForUpdatesOnTheMineTabSaysWhenTheAppIsTheLatest() {
        val app = RuntimeEnvironment.getApplication()
        // the upgrade server knows no newer version
        val server = UpgradeServer(app.getString(R.string.upgrade_auth_key), JsonArray())
            .start(app.getString(R.string.upgrade_server_base_url))
        // `finally` stops the server even when an assertion fails.
        try {
            val activity = main("mine")
            Thread.sleep(600) // past ClickUtils' debounce
            waitFor { activity.findViewById<View>(R.id.tv_check_update) }.performClick()
            val latest = app.getString(R.string.update2345_version_is_recent)
            idleUntil(500) { ShadowToast.getTextOfLatestToast() == latest }
            assertEquals(latest, ShadowToast.getTextOfLatestToast())
        } finally {
            server.stop()
        }
    }


    @Test
    fun theRecordsTabListsASavedRecordRenamesAndOpensIt() {
        val entity = RecordEntity(title = "Lecture", type = "FILE", groupType = "FILE", groupName = "文件扫描",
            srcPath = "/sdcard/a.jpg", progress = 3, createTime = System.currentTimeMillis())
        // `add` returns the new row's id, which is kept for the queries below.
        entity.id = DbHelper.instance.getRecordDao()!!.add(entity)
        val activity = main("document")
        // The document tab lists the record under its group.
        val group = waitFor { activity.findViewById<RecyclerView>(R.id.rv_group)?.findViewById<View>(R.id.vg_root) }
        assertEquals("文件扫描", group.findViewById<TextView>(R.id.tv_name).text.toString())
        Thread.sleep(600)
        // Opening the group lists its records, each with a rename button.
        group.performClick()
        val rename = waitFor { activity.findViewById<RecyclerView>(R.id.rv_items)?.findViewById<View>(R.id.fl_rename) }
        assertEquals("Lecture", activity.findViewById<RecyclerView>(R.id.rv_items).findViewById<TextView>(R.id.tv_title).text.toString())
        Thread.sleep(600)
        rename.performClick()
        // The rename button opens a dialog, taken as the latest one shown.
        val dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<EditText>(R.id.et_input).setText("Lecture notes")
        Thread.sleep(600)
        dialog.findViewById<View>(R.id.tv_sure).performClick()
        // The rename is saved off the main thread, so the row is polled for up to about 300
        // rounds.
        for (i in 0 until 300) {
            if (DbHelper.instance.getRecordDao()!!.queryById(entity.id)?.title == "Lecture notes") break
            idle(20)
        }
        assertEquals("Lecture notes", DbHelper.instance.getRecordDao()!!.queryById(entity.id)?.title)
        // The list must refresh to show the new title as well.
        waitFor {
            activity.findViewById<RecyclerView>(R.id.rv_items).findViewById<TextView>(R.id.tv_title)
                .takeIf { it.text.toString() == "Lecture notes" }
        }
        Thread.sleep(600)
        // Tapping the record's description opens its file result page.
        activity.findViewById<RecyclerView>(R.id.rv_items).findViewById<View>(R.id.ll_des).performClick()
        assertEquals(FileResultActivity::class.java.name, shadowOf(activity.application).nextStartedActivity.component!!.className)
    }

    @Test
    fun renameRefusesAnEmptyNameAndHandsOnAGivenOne() {
        // A bare Activity hosts the dialog, with no app screen involved.
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        var renamed: String? = null
        // Starts with an empty name. The listener records whatever value it receives.
        RenameDialog.show(activity, "", object : RenameDialog.OnClickListener {
            override fun onClicked(value: String) {
                renamed = value
            }
        })
        val dialog = ShadowDialog.getLatestDialog()
        Thread.sleep(600) // past ClickUtils' 500 ms debounce
        dialog.findViewById<android.view.View>(R.id.tv_sure).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // An empty name does not reach the listener, and the dialog stays open with a toast.
        assertNull(renamed)
        assertTrue(dialog.isShowing)
        assertEquals("名称不能为空~", ShadowToast.getTextOfLatestToast())

        Thread.sleep(600) // past ClickUtils' 500 ms debounce
        dialog.findViewById<EditText>(R.id.et_input).setText("minutes")
        dialog.findViewById<android.view.View>(R.id.tv_sure).performClick()
        // Read straight after the click with no looper run, so the listener is called during the
        // click itself.
        assertEquals("minutes", renamed)
        assertTrue(!dialog.isShowing)
    }
}
