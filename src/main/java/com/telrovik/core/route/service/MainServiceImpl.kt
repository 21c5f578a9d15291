/*
 * Implements IMainService as a thin facade that keeps no state of its own. Most overrides pass the
 * call to a core helper: RouteUtils, PermissionUtil, UpgradeSdkHelper, FuncState, ReportHandler,
 * LaunchCounter or WxApi. The application is read from AppRuntime on every access.
 */
package com.telrovik.core.route.service

import android.app.Application
import androidx.fragment.app.FragmentActivity
import com.google.gson.JsonObject
import com.lib.base.callback.ICallback
import com.lib.base.util.ParamDecoder
import com.lib.service.services.IMainService
import com.telrovik.core.func.FuncState
import com.telrovik.core.permission.PermissionUtil
import com.telrovik.core.report.ReportHandler
import com.telrovik.core.route.RouteUtils
import com.telrovik.core.third.wx.WxApi
import com.telrovik.core.upgrade.UpgradeSdkHelper
import com.telrovik.core.utils.LaunchCounter
import com.telrovik.os.AppRuntime

class MainServiceImpl : IMainService {
    override fun init(application: Application) {
        super.init(application)
    }

    override val application: Application
        get() = AppRuntime.getApplication()

    override fun deeplink(link: String?, params: Map<String, String>?) {
        RouteUtils.dealDeeplink(link)
    }

    /**
     * Calls the two-argument overload with null params, so both entry points end in the same
     * RouteUtils.dealDeeplink call.
     */
    override fun deeplink(link: String?) {
        deeplink(link, null)
    }

    /**
     * A link counts as inner if RouteUtils sees it as a route link or ParamDecoder sees it as a
     * deeplink. RouteUtils is checked first, and a match there skips ParamDecoder.
     */
    override fun isInnerDeeplink(link: String?): Boolean {
        return RouteUtils.isRouteLink(link) || ParamDecoder.isDeeplink(link)
    }

    override fun openPrivacySummary() {
        PermissionUtil.showPrivacySummary()
    }

    override fun openPrivacy() {
        PermissionUtil.showUserPrivacy()
    }

    override fun openUserProtocol() {
        PermissionUtil.showUserAgreement()
    }

    override fun openTeenagerProtocol() {
        PermissionUtil.showTeenagerProtocol()
    }

    /**
     * isManual chooses the check: true runs manualCheckUpdate and false runs autoCheckUpdate. Both
     * run on the shared UpgradeSdkHelper instance.
     */
    override fun requestAppUpgrade(isManual: Boolean) {
        if (isManual) {
            UpgradeSdkHelper.instance.manualCheckUpdate()
        } else {
            UpgradeSdkHelper.instance.autoCheckUpdate()
        }
    }

    /**
     * Returns FuncState's Int unchanged, not a Boolean, even though the name starts with "is".
     */
    override fun isFuncUsed(): Int {
        return FuncState.getFuncUsed()
    }

    override fun checkReport() {
        ReportHandler.requestReport()
    }

    override fun getFirstLaunchTime(): Long {
        return LaunchCounter.firstLaunchTime
    }

    override fun sendWxPayEvent(payInfo: JsonObject?) {
        WxApi.pay(payInfo)
    }

    override fun requestStorageCameraPermission(activity: FragmentActivity?, callback: ICallback<Boolean?>) {
        // callback.onResult receives true each time PermissionUtil runs the completion lambda. The
        // lambda does not look at any grant result, so this code never passes false.
        PermissionUtil.requestStorageThenCamera(activity) { callback.onResult(true) }
    }
}
