/*
 * Holds app package, channel, version, name and env as nullable fields and copies them into an
 * Android Bundle or a Gson JsonObject, using the property names as keys in both forms.
 */
package com.lib.bridge.common

import android.os.Bundle

import com.google.gson.JsonObject
import com.lib.base.annotation.NotProguard

/**
 * App 信息
 */
@NotProguard
data class BAppInfo(
    val packageName: String? = "",
    val channel: String? = "", //渠道
    val appVerCode: Int = 0,
    val appVerName: String? = "",
    val appName: String? = "",
    val env: String? = ""
) : IBridgeData {

    override fun toBundle(): Bundle {
        val data = Bundle()
        data.putString("packageName", packageName)
        data.putString("channel", channel)
        data.putInt("appVerCode", appVerCode)
        data.putString("appVerName", appVerName)
        data.putString("appName", appName)
        data.putString("env", env)
        return data
    }

    /**
     * Null fields become JsonNull entries rather than being left out, so all six keys are always
     * present.
     */
    override fun toJsonObject(): JsonObject {
        val jo = JsonObject()
        jo.addProperty("packageName", packageName)
        jo.addProperty("channel", channel)
        jo.addProperty("appVerCode", appVerCode)
        jo.addProperty("appVerName", appVerName)
        jo.addProperty("appName", appName)
        jo.addProperty("env", env)
        return jo
    }

}
