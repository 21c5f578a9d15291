/*
 * Carries device details, from OS and version through hardware ids to resolution and status bar
 * height, and writes them into a Bundle or a Gson JsonObject. Both overrides use the property
 * names as keys and add one derived key, statusBarHeightDp, so each form holds the same eighteen
 * entries.
 */
package com.lib.bridge.common

import android.os.Bundle

import com.google.gson.JsonObject
import com.lib.base.annotation.NotProguard
import com.lib.base.util.AppConfig
import com.lib.base.util.ScreenUtils

/**
 * 设备信息
 */
@NotProguard
data class BDeviceData(
    val os: Int = 1, //操作系统
    val osName: String? = "",
    val osVerName: String? = "",
    val osVerCode: Int = 0,
    val imei: String? = "",
    val mac: String? = "",
    val imsi: String? = "",
    val androidId: String? = "",
    val resolution: String? = "",
    val uuid: String? = "",
    val uid: String? = "",
    val oaid: String? = "",
    val iccid: String? = "",
    val brand: String? = "",
    val model: String? = "",
    val manufacturer: String? = "",
    val statusBarHeight: Int = 0
) : IBridgeData {

    /**
     * Null strings are still stored with putString, so containsKey reports every key even when its
     * value is null.
     */
    override fun toBundle(): Bundle {
        val data = Bundle()
        data.putInt("os", os)
        data.putString("osName", osName)
        data.putString("osVerName", osVerName)
        data.putInt("osVerCode", osVerCode)
        data.putString("imei", imei)
        data.putString("mac", mac)
        data.putString("imsi", imsi)
        data.putString("androidId", androidId)
        data.putString("resolution", resolution)
        data.putString("uuid", uuid)
        data.putString("uid", uid)
        data.putString("oaid", oaid)
        data.putString("iccid", iccid)
        data.putString("brand", brand)
        data.putString("model", model)
        data.putString("manufacturer", manufacturer)
        data.putInt("statusBarHeight", statusBarHeight)
        // statusBarHeightDp is not a constructor property. It is recomputed from statusBarHeight
        // through ScreenUtils.px2dp with the application from AppConfig on each call, and takes no
        // part in equals, hashCode or copy.
        data.putInt("statusBarHeightDp", ScreenUtils.px2dp(AppConfig.getApplication(), statusBarHeight))
        return data
    }

    override fun toJsonObject(): JsonObject {
        val jo = JsonObject()
        jo.addProperty("os", os)
        jo.addProperty("osName", osName)
        jo.addProperty("osVerName", osVerName)
        jo.addProperty("osVerCode", osVerCode)
        jo.addProperty("imei", imei)
        jo.addProperty("mac", mac)
        jo.addProperty("imsi", imsi)
        jo.addProperty("androidId", androidId)
        jo.addProperty("resolution", resolution)
        jo.addProperty("uuid", uuid)
        jo.addProperty("uid", uid)
        jo.addProperty("oaid", oaid)
        jo.addProperty("iccid", iccid)
        jo.addProperty("brand", brand)
        jo.addProperty("model", model)
        jo.addProperty("manufacturer", manufacturer)
        jo.addProperty("statusBarHeight", statusBarHeight)
        // Same derivation as in toBundle. Null strings here become JsonNull entries, while the Int
        // fields and this value are added as numbers.
        jo.addProperty("statusBarHeightDp", ScreenUtils.px2dp(AppConfig.getApplication(), statusBarHeight))
        return jo
    }

}
