/*
 * Keeps the signed-in account's session and membership data in the key-value store named
 * "account", through one AccountAccessor held by the companion object. saveUserInfo and
 * saveLoginInfo write a server profile into the store. clearSession wipes every account key and
 * also the global request parameter. The read helpers derive login, bound-phone and membership
 * state from what is stored, and the companion's static functions forward to the same accessor
 * using the shared key constants.
 */
package com.lib.account

import android.text.TextUtils
import com.lib.account.data.UpgradeVip
import com.lib.account.data.UserInfoData
import com.lib.base.util.JsonUtils2
import com.lib.base.util.MmkvStore
import com.lib.http.GlobalParams
import com.zendevan.library1.model.User
import java.text.SimpleDateFormat
import java.util.Locale

class AccountPrefs {
    class AccountAccessor internal constructor() {
        val isLoggedIn: Boolean
            get() = !TextUtils.isEmpty(getString(ticketKey)) || getInt(passidKey, 0) != 0
        val isPhoneBound: Boolean
            get() = !TextUtils.isEmpty(getString(phoneKey))

        fun clearSession() {
            remove(ticketKey)
            remove(deviceUidKey)
            remove(userNoKey)
            remove(phoneKey)
            remove(passidKey)
            remove(nicknameKey)
            remove(avatarKey)
            remove(vipStatusKey)
            remove(vipStartDateKey)
            remove(vipEndDateKey)
            remove(vipPlanKey)
            remove(upgradeVipKey)
            // Also removes the global request parameter under this name, which lives outside the
            // account store.
            GlobalParams.removeGlobalParam("Scan-Ticket")
        }

        /**
         * Status 1 is VIP and 2 is SVIP; the default 0, or any other value, means no membership.
         */
        fun isMember() = getVipStatus().let { it == 1 || it == 2 }
        fun isVip() = getVipStatus() == 1
        fun isSvip() = getVipStatus() == 2
        fun getPassid() = getInt(passidKey, 0)
        fun getVipStatus() = getInt(vipStatusKey, 0)
        fun savePhone(phone: String?) {
            // A "0" phone is treated like a missing one and erases any stored number instead of
            // saving it.
            if (phone.isNullOrEmpty() || phone == "0") {
                remove(phoneKey)
            } else {
                putString(phoneKey, phone)
            }
        }

        fun saveLoginInfo(expectedUser: User?, ticket: String?, userInfo: UserInfoData?) {
            // The profile is saved first even when the users don't match, and only a matching
            // passid also stores the ticket and phone. For a different passid, saveUserInfo has
            // already dropped the old ticket and phone, so the result is a profile with no ticket.
            saveUserInfo(userInfo)
            if (expectedUser != null && userInfo != null && expectedUser.passid == userInfo.passid) {
                putString(ticketKey, ticket)
                savePhone(expectedUser.phone)
            }
        }

        fun saveUserInfo(userInfo: UserInfoData?) {
            if (userInfo == null) {
                clearSession()
                return
            }
            // This check must run before passid is overwritten below; otherwise it would compare
            // the new value with itself and never drop another account's ticket and phone.
            if (getPassid() != userInfo.passid) {
                remove(ticketKey)
                remove(phoneKey)
            }
            // putString skips null values, so a null field in the profile leaves the previously
            // stored value in place, whereas putInt always overwrites.
            putString(deviceUidKey, userInfo.uid)
            putString(userNoKey, userInfo.userNo)
            putInt(passidKey, userInfo.passid)
            putString(nicknameKey, userInfo.nickname)
            putString(avatarKey, userInfo.avatar)
            putInt(vipStatusKey, userInfo.vipStatus)
            putString(vipStartDateKey, userInfo.vipStartDate)
            putString(vipEndDateKey, userInfo.vipEndDate)
            putString(vipPlanKey, userInfo.vipPlan)
            setUpgradeVip(userInfo.upgradeVip)
        }

        /**
         * A member whose end date (yyyy-MM-dd, with or without the time) has not passed; an end
         * date that can't be read counts as passed.
         */
        fun isVipWithExpire(): Boolean {
            if (!isMember()) return false
            val end = getString(vipEndDateKey)
            // The full pattern is tried first because the date-only pattern also parses a string
            // that carries a time, reading just its date and ignoring the rest.
            for (pattern in arrayOf("yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd")) {
                val date = runCatching { SimpleDateFormat(pattern, Locale.US).parse(end) }.getOrNull() ?: continue
                // A date-only end is stretched by 86,400,000 ms (one day): an end parsed as
                // midnight at the start of its day stays valid until the following midnight, while
                // an end with a time expires at that exact moment.
                return date.time + (if (pattern.length == 10) 86_400_000L else 0L) > System.currentTimeMillis()
            }
            // Reached when neither pattern parses, including when no end date is stored and the
            // empty default is read.
            return false
        }

        fun getUpgradeVip(): UpgradeVip? = JsonUtils2.fromJson(getString(upgradeVipKey), UpgradeVip::class.java)
        fun setUpgradeVip(upgradeVip: UpgradeVip?) {
            if (upgradeVip == null) {
                remove(upgradeVipKey)
            } else {
                putString(upgradeVipKey, JsonUtils2.toJson(upgradeVip))
            }
        }

        private fun contains(key: String): Boolean = MmkvStore.containsKeyIn(accountStoreName, key)

        fun putString(key: String?, value: String?) {
            if (value != null) MmkvStore.putStringIn(accountStoreName, key, value)
        }

        /**
         * Missing keys read as the empty string, so callers never get null.
         */
        fun getString(key: String?): String = MmkvStore.getStringIn(accountStoreName, key, "")
        fun putInt(key: String?, value: Int) {
            MmkvStore.putInt(accountStoreName, key, value)
        }

        fun putLong(key: String?, value: Long) {
            MmkvStore.putLong(accountStoreName, key, value)
        }

        fun putBoolean(key: String?, value: Boolean) {
            MmkvStore.putBoolIn(accountStoreName, key, value)
        }

        fun getInt(key: String?, defaultValue: Int): Int {
            return MmkvStore.getIntIn(accountStoreName, key, defaultValue)
        }

        fun getLong(key: String?, defaultValue: Long): Long {
            return MmkvStore.getLongIn(accountStoreName, key, defaultValue)
        }

        fun getBoolean(key: String?, defaultValue: Boolean): Boolean {
            return MmkvStore.getBoolIn(accountStoreName, key, defaultValue)
        }

        fun remove(key: String?) {
            MmkvStore.removeIn(accountStoreName, key)
        }
    }

    companion object {
        val accessor = AccountAccessor()

        fun isLogin() = accessor.isLoggedIn
        fun setString(key: String?, value: String?) = accessor.putString(key, value)
        fun getString(key: String?) = accessor.getString(key)
        fun clear() = accessor.clearSession()
        fun setPhone(phone: String?) = accessor.savePhone(phone)
        fun getPassId() = accessor.getPassid()
        fun getVipStatus() = accessor.getVipStatus()
        fun getUpgradeVip() = accessor.getUpgradeVip()
        fun isVip() = accessor.isVip()
        fun isVipWithExpire() = accessor.isVipWithExpire()
        fun saveUpgradeVip(upgradeVip: UpgradeVip?) = accessor.setUpgradeVip(upgradeVip)
        private const val accountStoreName = "account"
        const val ticketKey = "ticket"
        const val deviceUidKey = "deviceUid"
        const val userNoKey = "userNo"
        const val avatarKey = "avatar"
        const val phoneKey = "phone"
        const val passidKey = "passid"
        const val nicknameKey = "nickname"
        const val vipStatusKey = "vipStatus"
        const val vipStartDateKey = "vipStartDate"
        const val vipEndDateKey = "vipEndDate"
        const val vipPlanKey = "vipPlan"
        const val upgradeVipKey = "upgradeVip"
    }
}
