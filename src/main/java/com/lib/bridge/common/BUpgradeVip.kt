/*
 * Wraps a Gson JsonObject describing a VIP upgrade offer and exposes it either as that object or
 * as a Bundle built from eleven fixed keys.
 */
package com.lib.bridge.common

import android.os.Bundle

import com.google.gson.JsonObject
import com.lib.base.annotation.NotProguard
import com.lib.base.util.ktx.getDouble
import com.lib.base.util.ktx.getInt
import com.lib.base.util.ktx.getString
import com.lib.base.util.ktx.getStringArray

/**
 * 升级 VIP 信息
 */
@NotProguard
class BUpgradeVip(
    var upgradeVip: JsonObject? = null
) : IBridgeData {

    /**
     * vipType is read as an Int, both prices as Doubles and payTypeList as a String array. Other
     * keys reach callers only through toJsonObject.
     */
    override fun toBundle(): Bundle {
        val data = Bundle()
        data.putString("vipPlan", upgradeVip.getString("vipPlan"))
        data.putInt("vipType", upgradeVip.getInt("vipType"))
        data.putString("title", upgradeVip.getString("title"))
        data.putString("subTitle", upgradeVip.getString("subTitle"))
        data.putDouble("price", upgradeVip.getDouble("price"))
        data.putDouble("originalPrice", upgradeVip.getDouble("originalPrice"))
        data.putString("priceDesc", upgradeVip.getString("priceDesc"))
        data.putString("desc", upgradeVip.getString("desc"))
        data.putString("corner", upgradeVip.getString("corner"))
        data.putString("payBtn", upgradeVip.getString("payBtn"))
        data.putStringArray("payTypeList", upgradeVip.getStringArray("payTypeList"))
        return data
    }

    override fun toJsonObject(): JsonObject {
        // Returns the held instance itself, so edits by the caller change upgradeVip. When it is
        // null, a new empty object is returned.
        return upgradeVip ?: JsonObject()
    }

}
