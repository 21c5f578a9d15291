/*
 * Me tab: shows the account from the account service, either its name, VIP state and avatar or the
 * sign-in entry, and sends taps on its entries to the account or main service. initView gives
 * every entry the same click listener. showAccount redraws the account part from initView, from
 * each onResume and after sign-out, so changes made on other pages show when this tab returns.
 */
package com.telrovik.core.ui.home.fragment

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import app.service.ServiceProvider
import com.lib.base.imageloader.ImageLoader2
import com.lib.base.ui.fragment.BaseFragment
import com.lib.base.util.ClickUtils
import com.lib.base.util.ktx.lazyRootView
import com.telrovik.R
import com.telrovik.core.utils.ActivityNavigator

/**
 * 我的: the signed-in account or the sign-in entry, the VIP entry and the settings entries of the
 * account and main services.
 */
class UserFragment : BaseFragment(), View.OnClickListener {

    private val avatarView by lazyRootView<ImageView>(R.id.iv_avatar)
    private val nameView by lazyRootView<TextView>(R.id.tv_user_name)
    private val vipView by lazyRootView<TextView>(R.id.tv_vip_state)
    private val accountView by lazyRootView<View>(R.id.vg_account)

    override fun getLayoutId(): Int = R.layout.fragment_user

    override fun initView() {
        // All entries share this fragment's onClick, which tells them apart by id; an id missing
        // from the layout is skipped.
        for (id in intArrayOf(R.id.vg_user, R.id.vg_vip, R.id.tv_user_protocol, R.id.tv_privacy,
                R.id.tv_check_update, R.id.tv_logout, R.id.tv_change_avatar, R.id.tv_change_nickname,
                R.id.tv_account_cancel)) {
            rootView()?.findViewById<View>(id)?.setOnClickListener(this)
        }
        showAccount()
    }

    override fun onResume() {
        super.onResume()
        showAccount()
    }

    private fun showAccount() {
        val account = ServiceProvider.getAccountService()
        val login = account.isLogin()
        // Example: a signed-in user with an empty nickname is shown by phone; a signed-out user
        // sees the sign-in entry text.
        nameView?.text = if (login) account.getNickName().ifEmpty { account.getPhone() } else getString(R.string.user_login_entry)
        vipView?.setText(if (account.isVip()) R.string.user_vip_on else R.string.user_vip_off)
        // The account settings group is visible only while signed in.
        accountView?.visibility = if (login) View.VISIBLE else View.GONE
        avatarView?.let {
            // When signed out, or when the avatar text is empty, the default icon is shown.
            if (login && account.getAvatar().isNotEmpty()) {
                ImageLoader2.loadStringTransformed(context, it, account.getAvatar(), R.drawable.ic_user_avatar, true)
            } else {
                it.setImageResource(R.drawable.ic_user_avatar)
            }
        }
    }

    override fun onClick(v: View?) {
        if (ClickUtils.isFastClick()) return
        val account = ServiceProvider.getAccountService()
        when (v?.id) {
            // The same entry leads to sign-in when signed out and to the account page when signed
            // in.
            R.id.vg_user -> if (!account.isLogin()) account.gotoLogin() else account.gotoAdminPage(context)
            // The VIP entry opens the statistics page with "mine" as its second argument.
            R.id.vg_vip -> ActivityNavigator.openStatisticsPage(null, "mine", null)
            // If getMainService returns null, these three entries do nothing.
            R.id.tv_user_protocol -> ServiceProvider.getMainService()?.openUserProtocol()
            R.id.tv_privacy -> ServiceProvider.getMainService()?.openPrivacy()
            R.id.tv_check_update -> ServiceProvider.getMainService()?.requestAppUpgrade(true)
            R.id.tv_change_avatar -> account.gotoChangeAvatar(activity)
            R.id.tv_change_nickname -> account.gotoChangeNickname()
            R.id.tv_account_cancel -> account.gotoAccountCancel()
            R.id.tv_logout -> {
                account.signOut()
                // Redrawn at once, since the page stays open and onResume does not run.
                showAccount()
            }
        }
    }
}
