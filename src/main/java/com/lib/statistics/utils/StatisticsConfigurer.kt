@file:JvmName("StatisticsConfigurer")

package com.lib.statistics.utils

import android.app.Application
import com.lib.base.thread.TaskExecutor
import com.lib.base.util.AppConfig
import com.pelvivia.WlbConfigure
import com.pelvivia.WlbStatistic
import com.pelvivia.internal.bean.BeanPrivacy
import com.lib.http.DebugConfig
import stats.wlb.StatisticsHelper
import java.util.HashSet

/**
 * 执行统计 SDK 的全部初始化配置。
 *
 * @param application 当前应用的 [Application] 实例。
 */
fun initialize(application: Application?) {

    // 配置调试模式
    WlbConfigure.setDebugEnable(DebugConfig.debug)
    // 提交隐私授权结果
    WlbConfigure.submitPolicyGrantResult(true)
    // 设置主渠道
    WlbConfigure.setMainChannel(AppConfig.getChannelName())

    // 开启进程监控
    WlbConfigure.setProcessMonitorEnable(true)

    // 关闭三方应用流量数据统计
    WlbConfigure.setThirdAppsTrafficDataEnable(false)

    // 关闭虚拟 APK 检测
    WlbConfigure.setCheckVirtualApkEnable(false)

    // 关闭作弊安装 APK 数据统计
    WlbConfigure.setCheatInstallApkDataEnable(false)

    // 应用到达上报间隔为 2 小时
    WlbConfigure.setAppArriveIntervalHours(2)

    // 设置隐私配置：更新用户展示，不强制展示
    val privacy = BeanPrivacy.newBuilder()
        .setUserFromUpdateShow(true)
        .setForceShow(false)
        .build()
    // The privacy settings are applied before WlbStatistic.init runs, so the SDK starts with them
    // already in place.
    WlbConfigure.setPrivacyConfig(privacy)

    // 设置空的 Activity 黑名单
    val activityBlackList: MutableSet<String> = HashSet()
    // An empty set is passed, so no Activity is excluded from tracking.
    WlbConfigure.setActivityBlackList(activityBlackList)

    // 创建 UID 前不检查权限
    WlbConfigure.setCheckPermissionBeforeCreateUid(false)

    // 初始化统计 SDK
    WlbStatistic.init(application)

    // The follow-up work runs on a pool thread after init returns, so initialize does not wait for
    // it.
    TaskExecutor.executeOnPool { runDeferredInit() }
}

/**
 * 在线程池中执行的延迟初始化。
 */
private fun runDeferredInit() {
    // This runs after WlbStatistic.init has been called.
    StatisticsHelper.getCommonMsg2()
}
