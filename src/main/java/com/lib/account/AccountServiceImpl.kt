/*
 * Implements the routed IAccountService: getters read AccountPrefs, and navigation, login, dark
 * mode and sign-out calls delegate to the AccountManager singleton. init configures the SDK and
 * seeds the Scan-Ticket global param from the stored ticket, and server user-info fetches go
 * through AccountRequests.
 */
package com.lib.account

import android.app.Activity
import android.app.Application
import android.content.Context
import app.service.ServiceProvider
import com.alibaba.android.arouter.facade.annotation.Route
import com.google.gson.JsonObject
import com.lib.account.api.AccountRequests
import com.lib.account.data.UpgradeVip
import com.lib.account.data.UserInfoData
import com.lib.base.callback.ICallback
import com.lib.http.GlobalParams
import com.lib.http.RequestCallback
import com.lib.service.services.IAccountService

@Route(path = "/service/account", name = "账号服务")
class AccountServiceImpl : IAccountService {

    override fun getAvatar(): String {
        return AccountPrefs.getString("avatar")
    }

    override fun getDeviceUid(): String {
        return AccountPrefs.getString("deviceUid")
    }

    override fun getNickName(): String {
        return AccountPrefs.getString("nickname")
    }

    override fun getPassId(): Int {
        return AccountPrefs.getPassId()
    }

    override fun getPhone(): String {
        return AccountPrefs.getString("phone")
    }

    override fun getTicket(): String {
        return AccountPrefs.getString("ticket")
    }

    /**
     * Returns null when no upgrade VIP is stored, otherwise its JSON form.
     */
    override fun getUpgradeVip(): JsonObject? {
        var ret = AccountPrefs.getUpgradeVip()
        return ret?.toJsonObject()
    }

    /**
     * A null callback is passed on as null; otherwise the wrapper reports true to it when the
     * request completes.
     */
    override fun getUserInfoFromServer(
        ticket: String?,
        callback: ICallback<Boolean>?,
        force: Boolean
    ) {
        AccountRequests.fetchUserInfo(
            ticket,
            if (callback == null) null else UserInfoFetchCallback(callback),
            force
        )
    }

    override fun getUserNo(): String {
        return AccountPrefs.getString("userNo")
    }

    override fun getVipEndDate(): String {
        return AccountPrefs.getString("vipEndDate")
    }

    override fun getVipPlan(): String {
        return AccountPrefs.getString("vipPlan")
    }

    override fun getVipStartDate(): String {
        return AccountPrefs.getString("vipStartDate")
    }

    override fun getVipStatus(): Int {
        return AccountPrefs.getVipStatus()
    }

    override fun gotoAccountCancel() {
        AccountManager.instance.cancelAccount();
    }

    override fun gotoAdminPage(context: Context?) {
        AccountManager.instance.openAdminPage(context)
    }

    override fun gotoBindEmail(activity: Activity?) {
        AccountManager.instance.bindEmail(activity)
    }

    override fun gotoBindPhone(activity: Activity?) {
        AccountManager.instance.bindPhone(activity)
    }

    override fun gotoChangeAvatar(activity: Activity?) {
        AccountManager.instance.changeAvatar(activity)
    }

    override fun gotoChangeNickname() {
        AccountManager.instance.changeNickname()
    }

    override fun gotoChangePassword() {
        AccountManager.instance.changePassword();
    }

    override fun gotoLogin(account: String?) {
        AccountManager.instance.login(account)
    }

    override fun gotoLogin(account: String?, callback: ICallback<Boolean>?) {
        AccountManager.instance.login(account, callback)
    }

    /**
     * The SDK is initialized before the Scan-Ticket param is set from the account service's stored
     * ticket.
     */
    override fun init(application: Application) {
        AccountManager.instance.ensureInit()
        GlobalParams.putGlobalParam("Scan-Ticket", ServiceProvider.getAccountService().getTicket())
    }


    override fun isLogin(): Boolean {
        return AccountPrefs.isLogin()
    }


    override fun isVip(): Boolean {
        return AccountPrefs.isVip()
    }

    override fun isVipWithExpire(): Boolean {
        return AccountPrefs.isVipWithExpire()
    }


    /**
     * Only null or an UpgradeVip is saved; any other type is ignored without an error, and null is
     * passed through to AccountPrefs.
     */
    override fun saveUpgradeVip(vip: Any?) {
        if (vip == null || vip is UpgradeVip) {
            AccountPrefs.saveUpgradeVip(vip as UpgradeVip?)
        }
    }

    override fun setDarkMode(dark: Boolean) {
        AccountManager.instance.setDarkMode(dark)
    }

    /**
     * A full logout through AccountManager, including the server request and SDK sign-out.
     */
    override fun signOut() {
        AccountManager.instance.logout()
    }

    /**
     * The fetched data is not read here; only onCompleted reaches the caller's callback, and
     * always with true.
     */
    private class UserInfoFetchCallback(private val callback: ICallback<Boolean>) :
        RequestCallback<UserInfoData?> {
        override fun onSuccess(data: UserInfoData?) {
        }

        /**
         * Defers to the RequestCallback default without telling the wrapped callback.
         */
        override fun onFail(code: Int, msg: String?) {
            super.onFail(code, msg)
        }

        override fun onCompleted() {
            callback.onResult(true)
        }
    }
}
