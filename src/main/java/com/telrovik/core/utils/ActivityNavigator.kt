/*
 * Starts the app's screens from any caller through the application context, so no Activity
 * reference is needed except for the image picker. Screens are reached in three ways: an explicit
 * Intent with the target named by a class-name string, a route URL built by RouteUtils.buildUrl
 * and handed to dealDeeplink, or a web page opened through the H5 service. Every explicit-Intent
 * path ends in startWithNewTask. openStatisticsPage reads LaunchCounter and FuncState at call time
 * and packs them into the web page's extras.
 */
package com.telrovik.core.utils

import android.app.Activity
import android.content.Intent
import com.google.gson.JsonObject
import com.lib.base.util.JsonUtils2
import com.lib.service.data.WebConfig
import com.telrovik.constants.RouteConst
import com.telrovik.core.bean.FeatureEntryData
import com.telrovik.core.bean.FeaturesInfoEntity
import com.telrovik.core.dao.RecordEntity
import com.telrovik.core.func.FuncState
import com.telrovik.core.route.RouteUtils
import com.telrovik.os.AppRuntime
import app.service.ServiceProvider

object ActivityNavigator {

@JvmStatic
fun openCropResultWithFeature(featureData: FeatureEntryData, imagePath: String) {
    // The target is given as a string, so a wrong class name is not caught at compile time and
    // fails only when the activity is started.
    val intent = Intent().setClassName(AppRuntime.context, "com.telrovik.core.ui.activity.CropResultActivity")
    intent.putExtra("featureData", featureData)
    intent.putExtra("imagePath", imagePath)
    // If a CropResultActivity is already in the task, CLEAR_TOP with SINGLE_TOP finishes the
    // activities above it and hands this intent to the existing instance instead of creating a new
    // one.
    intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_CLEAR_TOP)
    startWithNewTask(intent)
}

fun openCropResult(entity: RecordEntity, tabType: String?) {
    val intent = Intent().setClassName(AppRuntime.context, "com.telrovik.core.ui.activity.CropResultActivity")
    intent.putExtra("resultId", entity.id)
    // The extra is left out when tabType is null or empty, so the receiver sees it as absent,
    // never as "".
    if (!tabType.isNullOrEmpty()) {
        intent.putExtra("tabType", tabType)
    }
    intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_CLEAR_TOP)
    startWithNewTask(intent)
}

fun openArMain(cmd: String?) {
    val params = HashMap<String, String>()
    // With a null or empty cmd, the route URL carries no query parameters.
    if (!cmd.isNullOrEmpty()) {
        params["cmd"] = cmd
    }
    val url = RouteUtils.buildUrl("/ar/activity/main", params)
    RouteUtils.dealDeeplink(url)
}

@JvmStatic
fun openStatisticsPage(statisticsType: String? = null, tabType: String? = null, pageFrom: String? = null) {
    val url = RouteConst.getVipUrl()
    val veleData = JsonObject()
    // activeTime and launchCount read 0 until LaunchCounter has stored them.
    veleData.addProperty("activeTime", LaunchCounter.firstLaunchTime)
    veleData.addProperty("notUsed", FuncState.getFuncUsed())
    veleData.addProperty("launchCount", LaunchCounter.launchCount)
    if (!statisticsType.isNullOrEmpty()) {
        veleData.addProperty("statisticsType", statisticsType)
    }
    if (!tabType.isNullOrEmpty()) {
        veleData.addProperty("tabType", tabType)
    }
    if (!pageFrom.isNullOrEmpty()) {
        veleData.addProperty("pageFrom", pageFrom)
    }
    // extras is the JSON text, for example
    // {"activeTime":0,"notUsed":...,"launchCount":3,"tabType":"ocr"} when only tabType is given.
    val webConfig = WebConfig(showTitleBar = false, extras = veleData.toString())
    openH5Page(url, webConfig)
}

// The VIP entry of a tab opens the VIP page for that tab.
fun openBannerEntry(pageType: String?) {
    openStatisticsPage(tabType = pageType)
}

fun openImagePicker(activity: Activity) {
    val intent = Intent(Intent.ACTION_PICK)
    intent.type = "image/*"
    // The picked image comes back in this activity's onActivityResult, and that handler must match
    // on the same request code.
    activity.startActivityForResult(intent, 2)
}

@JvmStatic
fun openH5Page(url: String?, webConfig: WebConfig?) {
    // When getH5Service returns null, the call is skipped and no page opens, with no error.
    ServiceProvider.getH5Service()?.openH5Activity(url, webConfig)
}

fun openResult(entity: RecordEntity, tabType: String?) {
    // Unlike the crop result, no SINGLE_TOP or CLEAR_TOP flags are added here.
    val intent = Intent().setClassName(AppRuntime.context, "com.telrovik.core.ui.activity.ResultActivity")
    intent.putExtra("resultId", entity.id)
    if (!tabType.isNullOrEmpty()) {
        intent.putExtra("tabType", tabType)
    }
    startWithNewTask(intent)
}

@JvmStatic
fun openSubFeatures(featuresInfo: FeaturesInfoEntity, useRes: String, checkVip: String?) {
    val params = HashMap<String, String>()
    // The whole entity travels as a JSON string inside a URL parameter.
    val featuresJson = JsonUtils2.toJson(featuresInfo)
    params["features"] = featuresJson
    params["useRes"] = useRes
    // A link without key_check_vip gives null here (IViewHolder passes the link's param)
    params["key_check_vip"] = checkVip.orEmpty()
    val url = RouteUtils.buildUrl("/ar/activity/subfeatures", params)
    RouteUtils.dealDeeplink(url)
}

fun openTextRecordResult(entity: RecordEntity, tabType: String?) {
    val intent = Intent().setClassName(AppRuntime.context, "com.telrovik.core.ui.activity.TextRecordResultActivity")
    intent.putExtra("resultId", entity.id)
    if (!tabType.isNullOrEmpty()) {
        intent.putExtra("tabType", tabType)
    }
    startWithNewTask(intent)
}

fun openTextToAudio(entity: RecordEntity) {
    val params = HashMap<String, String>()
    // Route parameters are strings, so the numeric id is converted, for example 42 becomes "42".
    params["resultId"] = entity.id.toString()
    val url = RouteUtils.buildUrl("/ar/activity/texttoaudio", params)
    RouteUtils.dealDeeplink(url)
}

fun openTextTrans(entity: RecordEntity) {
    val params = HashMap<String, String>()
    params["resultId"] = entity.id.toString()
    val url = RouteUtils.buildUrl("/ar/activity/texttrans", params)
    RouteUtils.dealDeeplink(url)
}

fun openTextTransResult(entity: RecordEntity, tabType: String?) {
    val intent = Intent().setClassName(AppRuntime.context, "com.telrovik.core.ui.activity.TextTransResultActivity")
    intent.putExtra("resultId", entity.id)
    if (!tabType.isNullOrEmpty()) {
        intent.putExtra("tabType", tabType)
    }
    startWithNewTask(intent)
}

fun startActivityOfClass(clz: Class<out Activity>) {
    val intent = Intent(AppRuntime.context, clz)
    // NEW_TASK is needed because the application context is not an Activity.
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    AppRuntime.context.startActivity(intent)
}

fun startWithNewTask(intent: Intent) {
    // This changes the caller's Intent object itself by adding the flag.
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    AppRuntime.context.startActivity(intent)
}
}
