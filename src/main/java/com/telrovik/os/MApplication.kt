/*
 * Sets up the application process. attachBaseContext installs MultiDex, publishes the instance to
 * AppRuntime, and fills AppInfo and CacheConfig before any other code runs. onCreate runs the
 * module setup only in the main process. Inside initAppModules the order matters: storage comes
 * before services that read it, and initSdks runs between AsyncLauncher.startAsyncLaunch and
 * syncPoint.
 */
package com.telrovik.os

import android.app.Application
import android.content.Context
import androidx.multidex.MultiDex
import cache.CacheConfig
import com.lib.base.util.AppConfig as AppInfo
import com.lib.base.util.LogUtils2
import com.lib.http.ProxyFactory
import com.telrovik.R
import com.telrovik.core.dao.DbHelper
import com.telrovik.core.route.RouteUtils
import com.telrovik.os.crash.CrashInterceptor
import app.process.ProcessUtils
import app.service.ServiceProvider

class MApplication : Application() {

    private fun initAppModules() {
        // This step runs first, ahead of every other init step.
        CrashInterceptor.guardMainLooper()
        initSecClipboard()
        configureHttp()
        val initializer = AppInitializer
        // initStorage runs before ServiceProvider and the SDKs, because the code that follows,
        // such as LaunchCounter and privacy checks, reads MmkvStore.
        initializer.initStorage(this@MApplication)
        ServiceProvider.registerDefaultServices()
        initializer.initPermissions(this@MApplication)
        initializer.initPlaceholder()
        AsyncLauncher.startAsyncLaunch()
        initializer.preInitUmeng()
        initializer.initSdks(this@MApplication)
        // RouteUtils, the database, logging and VisibleObserver are set up only after this point.
        AsyncLauncher.syncPoint()
        RouteUtils.init(this@MApplication)
        DbHelper.instance.init(this@MApplication)
        LogUtils2.setForceEnabled(false, AppConfig.LEGACY_FLAG)
        VisibleObserver.initialize()
    }

    // Creates the vendor ClipboardUIManager instance with this context when the class exists
    private fun initSecClipboard() {
        // The class is looked up by reflection, and any exception is swallowed, so devices without
        // it skip this step.
        try {
            val cls = Class.forName("android.sec.clipboard.ClipboardUIManager")
            val method = cls.getDeclaredMethod("getInstance", Context::class.java)
            // A null receiver works only for a static getInstance; otherwise the exception is
            // caught above.
            method.invoke(null, this)
        } catch (e: Exception) {
            // ignore
        }
    }

    private fun configureCacheSettings() {
        CacheConfig.appName = AppConfig.APP_NAME
        CacheConfig.debug = false
    }

    private fun configureHttp() {
        ProxyFactory.setDebug(false)
    }

    private fun initTranslateCloud() {
        AppInfo.application = this
        AppInfo.fallbackChannelName = "translateCloud"
        AppInfo.appVersion = getString(R.string.app_name)
        AppInfo.deviceId = "com.translate.cloud"
        AppInfo.versionCode = 10000
        AppInfo.appKey = "1.0.0"
    }

    override fun attachBaseContext(base: Context?) {
        super.attachBaseContext(base)
        // MultiDex must be installed before any class from a secondary dex is touched.
        MultiDex.install(base)
        // From here on, AppRuntime.context is available to code such as ActivityNavigator and
        // AppInitializer.
        AppRuntime.setApplication(this@MApplication)
        initTranslateCloud()
        configureCacheSettings()
    }

    override fun onCreate() {
        super.onCreate()
        // Other processes skip initAppModules and get only the attachBaseContext setup.
        if (ProcessUtils.isMainProcess()) {
            initAppModules()
        }
    }
}
