/*
 * Drives a user-center SDK singleton for login, logout, auto-login and profile screens, mirroring
 * login state into AccountPrefs and the ticket into GlobalParams. Many entry points first call
 * ensureInit, which builds the SDK config from the config service and stored V4 credentials and
 * registers expiry and account-cancel callbacks. When the SDK reports init, autoLogin runs and the
 * user-info and image-loader listeners are registered. A login from the login screen or from
 * auto-login stores the ticket, passes it to the SDK and the Scan-Ticket global param, then calls
 * AccountRequests. Logout and ticket expiry clear prefs and params and post a LoginEvent with an
 * empty id.
 */
package com.lib.account

import android.app.Activity
import android.content.Context
import android.graphics.Color
import app.service.ServiceProvider
import app.service.postEvent
import com.lib.account.api.AccountRequests
import com.lib.base.callback.ICallback
import com.lib.base.compat.ToastCompat
import com.lib.base.imageloader.ImageLoader2
import com.lib.base.log.AppLogger
import com.lib.base.util.AppConfig
import com.lib.http.GlobalParams
import com.lib.service.services.IConfigService
import com.zendevan.AutoLoginCallback
import com.zendevan.UcInitCallBack
import com.zendevan.UserCenterSDK
import com.zendevan.UserInfoChangedCallback
import com.zendevan.callback.ILoginCallBack
import com.zendevan.callback.ILoginStatusFailureCallBack
import com.zendevan.callback.UserLoginOutRequestCallBack
import com.zendevan.config.UcDefaultConfig
import com.zendevan.library1.model.UcLoginType
import com.zendevan.library1.model.User
import com.zendevan.library1.util.DataUtil
import event.AccountCancelEvent
import event.LoginEvent

/**
 * The constructor is private, so the only instance is the lazily built companion instance.
 */
class AccountManager private constructor() {

    /**
     * Becomes true only after initUserCenter returns without throwing; ensureInit checks it so the
     * SDK setup is not repeated.
     */
    private var initialized = false

    /**
     * Read once at construction; when null, initUserCenter returns at once and the SDK is not
     * configured.
     */
    private var configService: IConfigService? = null

    init {
        configService = ServiceProvider.getConfigService()
    }

    /**
     * Restores a session only when AccountPrefs reports a login; otherwise it does nothing beyond
     * ensuring init.
     */
    fun autoLogin() {
        if (!initialized) {
            ensureInit()
        }

        AppLogger.debugFormat(TAG, "autoLogin: ")
        if (AccountPrefs.isLogin())
            // The whole with block is the body of the if above, so callback setup and the SDK call
            // are both skipped when logged out.
            with(UserCenterSDK.getInstance()) {
                // The result callback is set before the SDK autoLogin call below so that the
                // result reaches it.
                setAutoLoginCallback(object : AutoLoginCallback {
                    override fun autoLoginResultSuccess(
                        code: Int,
                        cookie: String?,
                        syncCode: String?,
                        fp: String?,
                        ticket: String?,
                        user: User?
                    ) {
                        // Code 0 takes the success path and code 1 logs out; any other code is
                        // ignored and leaves local state as it is.
                        when (code) {
                            0 -> {
                                AccountPrefs.setString("ticket", ticket)
                                // updateAccountV4 takes fp before syncCode. LoginCallback
                                // passes them the other way round by name only: its syncCode
                                // parameter holds the fp.
                                UserCenterSDK.getInstance().updateAccountV4(
                                    AppConfig.getApplication(),
                                    fp,
                                    syncCode,
                                    ticket,
                                    cookie
                                )
                                GlobalParams.putGlobalParam("Scan-Ticket", ticket)

                                // Runs only after the ticket is already stored and set as the
                                // Scan-Ticket param.
                                AccountRequests.fetchUserInfo()

                            }

                            1 ->
                                logout()
                        }
                    }

                    // Any failure does a full logout, which clears prefs and both ticket params.
                    override fun autoLoginFailResult(code: Int, message: String?) {
                        logout()
                    }
                })
                // These are the same shared-preference keys that initUserCenter reads for
                // setUserInfoV4.
                val cookie = DataUtil.getSharePreData(AppConfig.getApplication(), "Cookie")
                val syncCodeV4 = DataUtil.getSharePreData(AppConfig.getApplication(), "syncCodeV4")
                val fpV4 = DataUtil.getSharePreData(AppConfig.getApplication(), "fpV4")
                val ticketV4 = DataUtil.getSharePreData(AppConfig.getApplication(), "ticketV4")
                autoLogin(AppConfig.getApplication(), cookie, syncCodeV4, fpV4, ticketV4)
            }
    }

    /**
     * A null activity still triggers init but opens nothing; bindPhone, openAdminPage and
     * changeAvatar follow the same rule.
     */
    fun bindEmail(activity: Activity?) {
        if (!initialized) {
            ensureInit()
        }
        if (activity != null) {
            UserCenterSDK.getInstance().toBindEmailActivity(activity)
        }
    }

    /**
     * Closes the SDK login screen without ensuring init first.
     */
    fun finishLogin() {
        UserCenterSDK.getInstance().finishLoginActivity()
    }

    /**
     * Passes the business-side login result and VIP flag back to the SDK once init is ensured.
     */
    fun notifyBusinessLogin(success: Boolean, vipFalg: Boolean) {
        if (!initialized) {
            ensureInit()
        }
        UserCenterSDK.getInstance().onBusinessLoginResult(success, vipFalg)
    }

    /**
     * logout and ticket expiry call this with an empty reqId, so subscribers get a LoginEvent with
     * an empty id on sign-out.
     */
    fun notifyLogin(reqId: String?) {
        AppLogger.debugFormat(TAG,"notifyLogin: $reqId")
        postEvent(LoginEvent(reqId))
    }

    /**
     * Opens the SDK login screen with a LoginCallback that keeps account and callback until login
     * succeeds, when both go to AccountRequests.login.
     */
    fun login(account: String? = "", callback: ICallback<Boolean>? = null) {
        if (!initialized) {
            ensureInit()
        }
        UserCenterSDK.getInstance()
            .toLoginActivity(AppConfig.getApplication(), false, false, LoginCallback(account, callback))
    }

    /**
     * Empty account and no callback, so the caller gets no result from this path.
     */
    fun startLogin() {
        login("")
    }

    fun setDarkMode(darkMode: Boolean) {
        UserCenterSDK.getInstance().setDarkMode(darkMode)
    }

    /**
     * Order: toast, AccountRequests.logout, AccountPrefs.clear, empty LoginEvent, removal of both
     * params, then SDK loginOut and signOut. AccountRequests.logout runs before the prefs are
     * cleared, so any stored value it reads is still present.
     */
    fun logout() {
        ToastCompat.showShortToast("已退出登录")

        AccountRequests.logout()

        AccountPrefs.clear()
        notifyLogin("")

        // This removes both the "ticket" param and the "Scan-Ticket" param that login stores the
        // ticket under.
        GlobalParams.removeGlobalParam("ticket")
        GlobalParams.removeGlobalParam("Scan-Ticket")
        // LogoutCallback ignores both outcomes, so an SDK logout failure does not change the local
        // state already cleared above.
        UserCenterSDK.getInstance().loginOut(LogoutCallback())

        UserCenterSDK.getInstance().signOut()
    }

    fun openAdminPage(context: Context?) {
        if (!initialized) {
            ensureInit()
        }
        if (context != null) {
            UserCenterSDK.getInstance().toAdminPageActivity(context)
        }
    }

    fun bindPhone(activity: Activity?) {
        if (!initialized) {
            ensureInit()
        }
        if (activity != null) {
            UserCenterSDK.getInstance().toBindPhoneActivity(activity)
        }
    }


    /**
     * Opens the cancel screen only when logged in and does not call ensureInit first.
     */
    fun cancelAccount() {
        if (AccountPrefs.isLogin()) {
            UserCenterSDK.getInstance()
                .toCancelAccountActivity()
        }
    }

    fun changeAvatar(activity: Activity?) {
        if (!initialized) {
            ensureInit()
        }
        if (activity != null) {
            UserCenterSDK.getInstance().toChangeAvatar(activity, "")
        }
    }

    /**
     * A changed nickname comes back through UserInfoListener, which stores it in AccountPrefs.
     */
    fun changeNickname() {
        if (!initialized) {
            ensureInit();
        }

        UserCenterSDK.getInstance()
            .toModifyNicknameActivity()
    }

    /**
     * Any Throwable from setup is printed and swallowed; initialized then stays false, so the next
     * caller tries again.
     */
    fun ensureInit() {
        if (initialized) return
        try {
            initUserCenter()
            initialized = true
        } catch (e: Throwable) {
            e.printStackTrace()
        }
    }

    /**
     * Reads the phone and V4 credentials from storage, builds the config and starts SDK init, then
     * registers the expiry and account-cancel callbacks.
     */
    private fun initUserCenter() {
        val configService = configService ?: return
        val uiOptions: UcDefaultConfig.UiOption = UcDefaultConfig.UiOption()
            .setButtonTextColor(Color.WHITE) //设置按钮文字颜色
            .setNeedLoginBackIcon(true) //设置登录页面是否需要显示取消按钮
            .setTitleAlignLeft(false) //设置登录页面标题是否居左展示

        val phone: String = AccountPrefs.getString("phone")

        //以下设置为传入登陆的类型
        val ucLoginTypes = ArrayList<Enum<UcLoginType>>()
        ucLoginTypes.add(UcLoginType.PHONE)
        ucLoginTypes.add(UcLoginType.WX)
        val syncCodeV4 =
            DataUtil.getSharePreData(AppConfig.getApplication(), "syncCodeV4")
        val fpV4 =
            DataUtil.getSharePreData(AppConfig.getApplication(), "fpV4")
        val ticketV4 = DataUtil.getSharePreData(AppConfig.getApplication(), "ticketV4")

        // SDK debug logging follows configService.isDev; the config service also provides the keys
        // and WeChat app id.
        val config = UcDefaultConfig()
            .setUserCenterInfo(
                configService.uCMid,
                configService.uCAesKey,
                configService.uCAesIv,
                configService.uCSignKey
            ) //设置用户中心配置信息
            .setUserInfoV4(phone, syncCodeV4, fpV4, ticketV4) //设置用户登录信息
            .setUiOptions(uiOptions) //设置UiOptions
            .setAppChannel(AppConfig.getChannelName()) //设置渠道号
            .setLogEnable(configService.isDev) //是否开启debug日志
            .setFastVerifyEnable(false) //设置登录优化功能
            .setNeedRequestPermission(false) //设置登录页面是否需要请求权限
            .setLoginType(ucLoginTypes) //设置需要支持的类型，可多种组合
            .setWeChatId(configService.wxAppId) //设置微信AppId
            .setAutoRequest(true) //微信自动登陆设置
            .setDomain(AppConfig.getApplication().getString(R.string.uc_server_base_url)) //用户中心服务地址
        //配置结束

        UserCenterSDK.getInstance().setSaveUserProtocolStatus(false, false)

        // initResult runs autoLogin and registerListeners whatever code is reported; the code is
        // only logged.
        UserCenterSDK.getInstance()
            .init(
                AppConfig.getApplication(), config,
                object : UcInitCallBack() {
                    override fun initResult(code: Int, message: String) {
                        AppLogger.debugFormat(
                            TAG,
                            "UserCenterSDK initResult code:$code ,message:$message"
                        )

                        //初始化结果回调
                        autoLogin()
                        registerListeners()
                    }

                    //权限拒绝
                    override fun permissionRefused() {
                        //权限拒绝的回调
                    }
                })

        //设置ticket登录状态过期回调
        UserCenterSDK.getInstance()
            .setLoginStatusFailureCallBack(object : ILoginStatusFailureCallBack {
                // Ticket expiry clears prefs, both params and posts an empty LoginEvent, but
                // unlike logout it does not call AccountRequests.logout or the SDK loginOut.
                override fun onStatusFailure(code: Int, message: String) {
                    //退出登录态
                    AccountPrefs.clear();

                    GlobalParams.removeGlobalParam("ticket")
                    GlobalParams.removeGlobalParam("Scan-Ticket")
                    notifyLogin("")

                }
            })

        //账号注销回调
        UserCenterSDK.getInstance()
            .setAccountCallback {
                logout()
                postEvent(AccountCancelEvent())
            }
    }

    /**
     * Called only from the init callback, so these listeners are not set until the SDK has
     * reported init.
     */
    private fun registerListeners() {
        UserCenterSDK.getInstance().setUserInfoChangedCallback(UserInfoListener())

        // The SDK's images are loaded through ImageLoader2 with null options and false for its
        // last flag.
        UserCenterSDK.getInstance()
            .setImageLoaderListener { imageView, imageUrl ->
                ImageLoader2.loadStringWithOptions(
                    AppConfig.getApplication(),
                    imageView,
                    imageUrl,
                    null,
                    false
                )
            }
    }

    /**
     * Only nickname and phone changes are persisted; avatar, password and email changes are
     * ignored.
     */
    private class UserInfoListener : UserInfoChangedCallback {
        override fun onAvatarChanged() {}
        override fun onNicknameChanged(nickname: String?) {
            AccountPrefs.setString(AccountPrefs.nicknameKey, nickname)
        }
        override fun onPasswordChanged() {}

        override fun onPhoneChanged(phone: String?) {
            AccountPrefs.setPhone(phone)
        }

        override fun onEmailChanged(email: String?) {}
    }

    private class LogoutCallback : UserLoginOutRequestCallBack {
        override fun onFail(code: Int, message: String?) {
        }

        override fun onResult(success: Boolean) {
        }
    }

    /**
     * Privacy and protocol clicks open the app's own pages and ignore the passed url; the other
     * link clicks do nothing.
     */
    private class LoginCallback(
        private val account: String?,
        private val callback: ICallback<Boolean>?
    ) :
        ILoginCallBack() {
        override fun onPrivacyClick(url: String?) {
            ServiceProvider.getMainService().openPrivacy()
        }

        override fun onProtocolClick(url: String?) {
            ServiceProvider.getMainService().openUserProtocol()
        }

        override fun onPromotionCommitmentLetterClick(url: String?) {}

        override fun onOperatorProtocolClick(url: String?, title: String?) {}

        /**
         * The code parameter is not used; the ticket is stored, sent to the SDK and set as
         * Scan-Ticket before AccountRequests.login receives the account, user, ticket and caller
         * callback.
         */
        override fun onLoginSuccessV4(
            cookie: String?,
            syncCode: String?,
            fp: String?,
            ticket: String?,
            user: User?,
            code: Int
        ) {
            AccountPrefs.setString("ticket", ticket)
            UserCenterSDK.getInstance()
                .updateAccountV4(AppConfig.getApplication(), syncCode, fp, ticket, cookie)
            GlobalParams.putGlobalParam("Scan-Ticket", ticket)

            AccountRequests.login(account, user, ticket, true, callback)
        }
    }

    fun changePassword() {
        if (!initialized) {
            ensureInit();
        }

        UserCenterSDK.getInstance().toChangePasswordActivity();
    }

    companion object {
        private const val TAG = "AccountManager"

        /**
         * Synchronized lazy init builds at most one AccountManager even when first accessed from
         * several threads.
         */
        val instance: AccountManager by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { AccountManager() }
    }
}
