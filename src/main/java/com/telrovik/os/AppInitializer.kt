/*
 * Provides the startup steps that MApplication calls one after another when the main process is
 * created. MmkvStore must be set up through initStorage before anything reads it. initSdks does
 * nothing until the privacy agreement is given; once it is, it starts statistics, Umeng, account,
 * upgrade and download, then sends an event with the runtime's 32- or 64-bit ABI. preInitUmeng
 * runs before that check and passes only the key and channel.
 */
package com.telrovik.os

import android.app.Application
import android.content.Context
import com.lib.base.util.AppConfig as AppInfo
import com.lib.base.util.CpuAbiUtils
import com.lib.base.util.MmkvStore
import com.lib.service.data.WlbEvent
import com.galdetix.env.JalvaVex
import com.galdetix.epermission.EPermission
import com.galdetix.epermission.runtime.PermissionHelper
import com.telrovik.core.upgrade.UpgradeSdkHelper
import com.umeng.analytics.MobclickAgent
import com.umeng.commonsdk.UMConfigure
import kotlin.jvm.JvmStatic
import privacy.PrivacyPrefs
import app.service.ServiceProvider

class AppInitializer {

    companion object {

        private fun sendArchEvent() {
            val service = ServiceProvider.getStatisticsService()
            // The event is dropped when no statistics service is registered.
            if (service == null) return
            val event = WlbEvent(
                actionId = "open",
                type = "arch",
                column1 = if (CpuAbiUtils.isRuntime64Bit) "64" else "32"
            )
            service.sendEvent(event)
        }

        @JvmStatic
        fun initJalvaVex() {
            JalvaVex.init(AppRuntime.context)
        }

        fun initPermissions(context: Application) {
            // Debug output, the library's own statistics and the runtime PermissionHelper are
            // switched off before EPermission.init.
            EPermission.setDebug(false)
            EPermission.setStatistic(false)
            PermissionHelper.setEnabled(false)
            EPermission.init(context)
        }

        fun initPlaceholder() {
            // placeholder
        }

        @JvmStatic
        fun initSdks(application: Application) {
            // Without agreement the whole method returns here, and nothing in it records that the
            // SDKs were skipped.
            if (!PrivacyPrefs.isPrivacyAgreed()) return
            val statService = ServiceProvider.getStatisticsService()
            statService.init(application)
            initUmeng(application)
            val accountService = ServiceProvider.getAccountService()
            accountService.init(application)
            UpgradeSdkHelper.instance.initUpgradeSdk(application)
            ServiceProvider.getDownloadService().init(application)
            // This is sent last so the statistics service is already initialized; column1 is "64"
            // or "32" depending on the runtime ABI.
            sendArchEvent()
        }

        fun initStorage(application: Application) {
            MmkvStore.init(application)
        }

        fun initUmeng(context: Context) {
            // Full init adds the message secret that preInitUmeng leaves out.
            UMConfigure.init(
                context,
                AppConfig.UMENG_KEY,
                AppInfo.getChannelName(),
                1,
                AppConfig.UMENG_MESSAGE_SECRET
            )
            MobclickAgent.setPageCollectionMode(
                MobclickAgent.PageMode.LEGACY_AUTO
            )
            // Umeng logging is turned off after init.
            UMConfigure.setLogEnabled(false)
        }

        fun preInitUmeng() {
            // This call does not check privacy agreement, unlike initSdks.
            UMConfigure.preInit(AppRuntime.context, AppConfig.UMENG_KEY, AppInfo.getChannelName())
        }
    }
}
