/*
 * Wraps the upgrade SDK with one lazily created instance. Each public entry point does nothing
 * when AppConfig.UPGRADE_APP_KEY is null or empty. Update checks first require a network
 * connection: with no connection they show a toast and stop, otherwise they initialise the SDK
 * once and then call UpgradeManager.checkUpdate. Initialisation state lives in the companion
 * object.
 */
package com.telrovik.core.upgrade

import android.app.Application
import com.lib.base.compat.ToastCompat
import com.lib.base.log.AppLogger
import com.lib.base.util.NetworkUtil
import com.telrovik.R
import com.telrovik.core.ui.flash.view.FlashActivity
import com.telrovik.os.AppConfig
import com.telrovik.os.AppRuntime
import com.jaltetor.upgradecore.config.UpgradeConfig
import com.jaltetor.upgradecore.manager.UpgradeManager
import kotlin.LazyThreadSafetyMode

class UpgradeSdkHelper {

    companion object {
        private const val TAG = "UpgradeHelper"

        /**
         * Set only after UpgradeManager.init returns; if init throws, it stays false and the next
         * check tries again.
         */
        private var initialized = false

        val isAppKeyEmpty: Boolean
            @JvmStatic
            get() = AppConfig.UPGRADE_APP_KEY.isNullOrEmpty()

        @JvmStatic
        val instance: UpgradeSdkHelper by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { UpgradeSdkHelper() }

        @JvmStatic
        fun prepare() {
        }
    }

    /**
     * 检查网络并 init
     *
     * @return 网络是否正常
     */
    private fun checkNetworkAndInit(): Boolean {
        // Initialisation is only attempted while connected, so an offline first check leaves the
        // SDK uninitialised.
        if (NetworkUtil.isNetworkConnected(AppRuntime.getContext())) {
            if (!initialized) {
                initUpgradeSdk(AppRuntime.getApplication())
            }
            return true
        } else {
            ToastCompat.showShortToast(R.string.network_exception)
            return false
        }
    }

    fun autoCheckUpdate() {
        if (isAppKeyEmpty) {
            return
        }
        if (!checkNetworkAndInit()) return
        AppLogger.debugFormat(TAG, "autoCheck")
        val check = true
        // Passes false as the second argument, whereas manualCheckUpdate passes true.
        UpgradeManager.checkUpdate(AppRuntime.getContext(), !check)
    }

    fun manualCheckUpdate() {
        if (isAppKeyEmpty) {
            return
        }
        if (!checkNetworkAndInit()) {
            return
        }
        AppLogger.debugFormat(TAG, "manualCheck")
        UpgradeManager.checkUpdate(AppRuntime.getContext(), true)
    }

    /**
     * Public and guarded, so repeated calls after a successful init do nothing.
     */
    fun initUpgradeSdk(application: Application) {
        if (isAppKeyEmpty) {
            return
        }
        if (initialized) {
            return
        }
        try {
            // The listed activity class names are given as the pop black list; the second argument
            // is false.
            UpgradeManager.init(
                application, false, UpgradeConfig.UpgradeConfigBuilder()
                    .setAppkey(AppConfig.UPGRADE_APP_KEY).setPopBlackList(
                        listOf(
                            FlashActivity::class.java.getName(),
                            "com.lib.webbridge.h5.BridgeWebActivity",
                            "com.telrovik.core.ui.activity.RecordToTextActivity",
                            "com.telrovik.core.ui.activity.VoiceChangerActivity"
                        )
                    ).build()
            )
            initialized = true
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
