/*
 * Reacts to the home screen's lifecycle. On create it registers a visibility listener with
 * VisibleObserver and stores the host's launch intent. On the first create in the process it
 * either schedules the cold-launch statistics page or runs the automatic update check. Each later
 * return to the foreground opens the hot-launch statistics page for users who are neither VIP nor
 * trial-disabled. The cold-launch flag lives in the companion object, so every observer instance
 * shares it. pendingIntent is set on create or through updateIntent, and it is cleared on stop or
 * when the app becomes visible.
 */
package com.telrovik.core.ui.home

import android.content.Intent
import android.os.Handler
import android.os.Looper
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import com.lib.webbridge.h5.BridgeWebActivity
import com.lib.webbridge.h5.DebugWebActivity
import com.telrovik.core.func.TrialHelper
import com.telrovik.core.ui.activity.CropActivity
import com.telrovik.core.ui.activity.ScanCameraBaseActivity
import com.telrovik.core.ui.flash.view.FlashActivity
import com.telrovik.core.ui.test.TestHelperActivity
import com.telrovik.core.upgrade.UpgradeSdkHelper
import com.telrovik.core.utils.ActivityNavigator
import com.telrovik.os.VisibleObserver
import app.service.ServiceProvider

/**
 * 处理主页的生命周期事件，包括前台可见性监听、冷启动统计和首次打开时的升级检测
 */
class MainLifecycleObserver constructor(private val mainView: IMainView) :
    DefaultLifecycleObserver {
    /**
     * Main-looper handler, so the delayed cold-launch report runs on the UI thread.
     */
    private val handler: Handler = Handler(Looper.getMainLooper())

    private val visibleListener: VisibleObserver.Listener = object : VisibleObserver.Listener {
        // Names the activities that the visibility observer is given to ignore.
        override fun ignoreActivities(): List<String> {
            val ignore = ArrayList<String>()
            ignore.add(FlashActivity::class.java.name)
            ignore.add(BridgeWebActivity::class.java.name)
            ignore.add(DebugWebActivity::class.java.name)
            ignore.add(TestHelperActivity::class.java.name)
            ignore.add(ScanCameraBaseActivity::class.java.name)
            ignore.add(CropActivity::class.java.name)
            return ignore
        }

        override fun onVisible() {
            // Uses the same condition as scheduleColdLaunchReport: the page opens only when the
            // user is not VIP and trial is not disabled.
            if (!ServiceProvider.getAccountService().isVip()               // NOT VIP
                && !TrialHelper.isTrialDisabled() // NOT TRIAL DISABLED
            ) {
                ActivityNavigator.openStatisticsPage(null, "hotlaunch", null)
            }
            pendingIntent = null
        }

        override fun onInvisible() {
        }
    }

    /**
     * Returns true only when the report was posted, 500 ms later. It returns false for
     * trial-disabled or VIP users, and onCreate then runs the update check instead.
     */
    private fun scheduleColdLaunchReport(): Boolean {
        if (TrialHelper.isTrialDisabled()) {
            return false
        }
        if (ServiceProvider.getAccountService().isVip()) {
            return false
        }
        handler.postDelayed({ reportColdLaunch() }, 500L)
        return true
    }

    private var pendingIntent: Intent? = null

    fun updateIntent(intent: Intent?) {
        pendingIntent = intent
    }

    override fun onCreate(owner: LifecycleOwner) {
        super.onCreate(owner)

        VisibleObserver.getInstance().replaceListener(visibleListener)

        pendingIntent = mainView.optIntent()

        // Only the first onCreate in the process gets here. For example, a VIP user gets the
        // update check instead of the statistics page.
        if (!coldLaunchHandled) {
            if (!scheduleColdLaunchReport()) {
                UpgradeSdkHelper.instance.autoCheckUpdate()
            }
        }
        coldLaunchHandled = true
    }

    override fun onDestroy(owner: LifecycleOwner) {
        // Unregisters the listener so visibility events no longer reach this observer.
        VisibleObserver.getInstance().removeListener(visibleListener)

        super.onDestroy(owner)
    }

    override fun onStop(owner: LifecycleOwner) {
        super.onStop(owner)
        pendingIntent = null
    }

    companion object {

        /**
         * Process-wide flag. onCreate sets it whichever branch ran, so later home screen instances
         * skip both the report and the update check.
         */
        private var coldLaunchHandled = false

        /**
         * 冷启动时打开统计页面
         */
        private fun reportColdLaunch() {
            ActivityNavigator.openStatisticsPage(null, "coldlaunch", "home")
        }
    }
}
