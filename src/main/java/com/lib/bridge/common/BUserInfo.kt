/*
 * Holds one user's account and VIP profile and converts it into the two forms that bridge data
 * uses: an Android Bundle and a Gson JsonObject. The constructor fills in a missing uid from
 * device info. Both converters write the same key names, and upgradeVip is nested through its own
 * converters.
 */
package com.lib.bridge.common

import android.os.Bundle

import com.google.gson.JsonObject
import com.lib.base.annotation.NotProguard
import com.lib.statistics.utils.DeviceInfoUtils

@NotProguard
data class BUserInfo(
    var uid: String? = "",
    /** 用戶編號 */
    val userNo: String? = "",
    /** 用戶手機號 */
    val phone: String? = "",
    /** 手機號(加密) */
    val encodePhone: String? = "",
    /** 用戶id */
    val passid: Int = 0,
    /** 用戶頭像 */
    val avatar: String? = "",
    /** 用戶昵稱 */
    val nickname: String? = "",
    /** vip等級 */
    val vipPlan: String? = "",
    /** vip狀態 */
    val vipStatus: Int = 0,
    /** vip開始日期 */
    val vipStartDate: String? = "",
    /** vip結束日期 */
    val vipEndDate: String? = "",
    /** 登录凭证 */
    val ticket: String? = "",
    /** 升級vip相關 */
    val upgradeVip: BUpgradeVip? = null
) : IBridgeData {

    /**
     * uid is a var only so this block can replace a null or empty value with the device uid from
     * DeviceInfoUtils. Any non-empty uid passed in is kept as given.
     */
    init {
        if (this.uid.isNullOrEmpty()) {
            this.uid = DeviceInfoUtils.getWlbUid()
        }
    }

    /**
     * Key names match the property names and the JSON keys below. A null upgradeVip still writes
     * the upgradeVip key, with a null Bundle as its value.
     */
    override fun toBundle(): Bundle {
        val bundle = Bundle()
        bundle.putString("uid", this.uid)
        bundle.putString("userNo", this.userNo)
        bundle.putString("phone", this.phone)
        bundle.putString("encodePhone", this.encodePhone)
        bundle.putInt("passid", this.passid)
        bundle.putString("avatar", this.avatar)
        bundle.putString("nickname", this.nickname)
        bundle.putString("vipPlan", this.vipPlan)
        bundle.putInt("vipStatus", this.vipStatus)
        bundle.putString("vipStartDate", this.vipStartDate)
        bundle.putString("vipEndDate", this.vipEndDate)
        bundle.putString("ticket", this.ticket)
        bundle.putBundle("upgradeVip", this.upgradeVip?.toBundle())
        return bundle
    }

    /**
     * Gson stores a null String as JSON null, so every string key is always present. upgradeVip is
     * the one exception: when it is null, its key is left out entirely, unlike in toBundle.
     */
    override fun toJsonObject(): JsonObject {
        val jsonObject = JsonObject()
        jsonObject.addProperty("uid", this.uid)
        jsonObject.addProperty("userNo", this.userNo)
        jsonObject.addProperty("phone", this.phone)
        jsonObject.addProperty("encodePhone", this.encodePhone)
        jsonObject.addProperty("passid", this.passid)
        jsonObject.addProperty("avatar", this.avatar)
        jsonObject.addProperty("nickname", this.nickname)
        jsonObject.addProperty("vipPlan", this.vipPlan)
        jsonObject.addProperty("vipStatus", this.vipStatus)
        jsonObject.addProperty("vipStartDate", this.vipStartDate)
        jsonObject.addProperty("vipEndDate", this.vipEndDate)
        jsonObject.addProperty("ticket", this.ticket)
        this.upgradeVip?.let {
            jsonObject.add("upgradeVip", it.toJsonObject())
        }
        return jsonObject
    }
}
