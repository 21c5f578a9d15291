package com.lib.service.services

import android.app.Activity
import android.content.Context
import com.google.gson.OooOOO0_2
import com.lib.base.callback.ICallback

interface IAccountService : IBaseService {

    val userNo: String

    val nickName: String //昵称
    val avatar: String //头像
    val ticket: String //用户token
    val passId: Int //passId
    val phone: String //手机号

    val deviceUid: String //设备id

    val upgradeVip: OooOOO0_2?

    val isLogin: Boolean

    val isVip: Boolean

    val vipEndDate: String

    val vipStartDate: String

    val vipPlan: String

    val vipStatus: Int

    val isVipWithExpire: Boolean

    /**
     * Accepts any type, while the getter exposes only the gson-typed value or null.
     */
    fun saveUpgradeVip(vip: Any?)

    fun signOut()

    fun gotoLogin(jumpDeeplink: String? = null)

    /**
     * Both defaults are nullable, so callers that omit arguments must resolve between this and the
     * single-argument overload.
     */
    fun gotoLogin(jumpDeeplink: String? = null, callback: ICallback<Boolean>? = null)

    /**
     * The login status defaults to true; pass false explicitly when calling outside a logged-in
     * session.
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
