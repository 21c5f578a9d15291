/*
 * Bridge payloads implement conversion to both an Android Bundle and a Gson JsonObject.
 */
package com.lib.bridge.common

import android.os.Bundle

import com.google.gson.JsonObject

interface IBridgeData {

    fun toBundle(): Bundle

    fun toJsonObject(): JsonObject
}
