/*
 * Turns account API results into stored session state and notifications to the account manager.
 * fetchUserInfo refreshes the profile, login checks a fresh ticket against the expected user, and
 * logout sends the request and ignores its result. Each callback writes to AccountPrefs before
 * notifying the manager, so code reacting to a notice reads the updated store. Only after that is
 * the outcome handed to the caller's callback.
 */
package com.lib.account.api

import com.lib.account.AccountPrefs
import com.lib.account.R
import com.lib.account.data.UserInfoData
import com.lib.base.callback.ICallback
import com.lib.base.compat.ToastCompat
import com.lib.base.util.AppConfig
import com.lib.http.RequestCallback
import com.zendevan.library1.model.User

object AccountRequests {
    /**
     * The ticket is not stored here; it is only passed to notifyLogin. reportInstall is handed on
     * so a successful response can trigger the install report.
     */
    fun fetchUserInfo(ticket: String? = "", callback: RequestCallback<UserInfoData>? = null, reportInstall: Boolean = true) {
        AccountService.requestUserInfo(UserInfoCallback(ticket, callback), reportInstall)
    }

    fun logout() {
        AccountService.requestLogout(LogoutCallback())
    }

    fun login(expectedAccount: String?, user: User?, ticket: String?, showSuccessToast: Boolean, callback: ICallback<Boolean>? = null) {
        AccountService.requestUserInfo(LoginCallback(showSuccessToast, user, ticket, expectedAccount, callback), true)
    }

    class UserInfoCallback(private val ticket: String?, private val delegate: RequestCallback<UserInfoData>?) : RequestCallback<UserInfoData> {
        override fun onSuccess(model: UserInfoData?) {
            // A null model clears the whole session through saveUserInfo, yet the manager is still
            // notified with true.
            AccountPrefs.accessor.saveUserInfo(model)
            val manager = com.lib.account.AccountManager.instance
            manager.notifyBusinessLogin(true, true)
            manager.notifyLogin(ticket)
            delegate?.onSuccess(model)
        }

        override fun onFail(errorCode: Int, errorMessage: String?) {
            // A network failure (-1) leaves the stored session as it is; a refusal from the server
            // clears it before listeners are told.
            if (errorCode != -1) {
                AccountPrefs.accessor.clearSession()
            }
            val manager = com.lib.account.AccountManager.instance
            manager.notifyBusinessLogin(true, false)
            manager.notifyLogin(ticket)
            // The delegate gets the server's code and message.
            delegate?.onFail(errorCode, errorMessage)
        }

        override fun onCompleted() {
            delegate?.onCompleted()
        }
    }

    class LoginCallback(
        private val showSuccessToast: Boolean,
        private val fallbackUser: User?,
        private val ticket: String?,
        private val expectedAccount: String?,
        private val callback: ICallback<Boolean>?
    ) : RequestCallback<UserInfoData> {
        override fun onSuccess(userInfo: UserInfoData?) {
            if (showSuccessToast) {
                ToastCompat.showLongToast(AppConfig.getApplication().getString(R.string.login_success))
            }
            // The ticket is kept only if the fetched profile's passid matches the given user's;
            // see saveLoginInfo.
            AccountPrefs.accessor.saveLoginInfo(fallbackUser, ticket, userInfo)
            val accountManager = com.lib.account.AccountManager.instance
            accountManager.finishLogin()
            // The first argument is the inverse of showSuccessToast, on success and failure alike.
            accountManager.notifyBusinessLogin(!showSuccessToast, true)
            accountManager.notifyLogin(expectedAccount)
            callback?.onResult(true)
        }

        override fun onFail(code: Int, message: String?) {
            if (showSuccessToast) {
                ToastCompat.showLongToast(AppConfig.getApplication().getString(R.string.network_exception))
            }
            // Unlike UserInfoCallback, any failure here wipes the stored session, including a
            // network one with code -1.
            AccountPrefs.accessor.clearSession()
            val accountManager = com.lib.account.AccountManager.instance
            accountManager.finishLogin()
            accountManager.notifyBusinessLogin(!showSuccessToast, false)
            accountManager.notifyLogin(expectedAccount)
            // The caller learns only true or false; the error code and message go no further.
            callback?.onResult(false)
        }
    }

    class LogoutCallback : RequestCallback<Any> {
        override fun onSuccess(model: Any?) {}
    }
}
