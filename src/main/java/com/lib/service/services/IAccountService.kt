/*
 * Account contract for the signed-in user's identity, ticket and VIP membership state, plus
 * navigation into login, profile-editing, binding and cancellation screens. It extends the base
 * service, so setup goes through the shared init hook. Every member declared here lacks a body, so
 * each implementation must supply all of them.
 */
package com.lib.service.services

import android.app.Activity
import android.content.Context
import com.google.gson.JsonObject
import com.lib.base.callback.ICallback

interface IAccountService : IBaseService {

    fun getUserNo(): String

    fun getNickName(): String //昵称
    fun getAvatar(): String //头像
    fun getTicket(): String //用户token
    fun getPassId(): Int //passId
    fun getPhone(): String //手机号

    fun getDeviceUid(): String //设备id

    fun getUpgradeVip(): JsonObject?

    fun isLogin(): Boolean

    fun isVip(): Boolean

    fun getVipEndDate(): String

    fun getVipStartDate(): String

    fun getVipPlan(): String

    fun getVipStatus(): Int

    fun isVipWithExpire(): Boolean

    fun saveUpgradeVip(vip: Any?)

    fun signOut()

    fun gotoLogin(jumpDeeplink: String? = null)

    /**
     * Overload that adds a Boolean result callback; both gotoLogin overloads default the deeplink
     * to null.
     */
    fun gotoLogin(jumpDeeplink: String? = null, callback: ICallback<Boolean>? = null)

    /**
     * Every parameter has a default, so callers may pass none; loginStatus defaults to true.
     */
    fun getUserInfoFromServer(uid: String? = null, resultCallback: ICallback<Boolean>? = null, loginStatus: Boolean = true)

    //修改密码
    fun gotoChangePassword()

    //修改昵称
    fun gotoChangeNickname()

    //修改头像
    fun gotoChangeAvatar(activity: Activity?)

    //跳转到绑定手机
    fun gotoBindPhone(activity: Activity?)

    //跳转到绑定邮箱
    fun gotoBindEmail(activity: Activity?)

    //注销账号
    fun gotoAccountCancel()

    //后台管理页面
    fun gotoAdminPage(context: Context?)

    /**
     * 设置黑暗模式
     */
    fun setDarkMode(isDarkMode: Boolean)
}
