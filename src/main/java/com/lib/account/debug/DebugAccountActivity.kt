/*
 * Runs a debug screen that lists the current account data as "key: value" rows and has buttons to
 * log in, log out, cancel the account and fetch the login config again. buildInfo gathers the data
 * into a JsonObject, and InfoAdapter turns its keys into an ordered row list. The list is rebuilt
 * in onResume and whenever a login or account-cancel event arrives. The activity registers for
 * those events in onCreate and unregisters in onDestroy, so it receives them only in between.
 */
package com.lib.account.debug

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.service.ServiceProvider
import app.service.register2
import app.service.unregister2
import com.google.gson.JsonObject
import com.lib.account.AccountManager
import com.lib.account.R
import com.lib.base.actiivty.ImmersiveActivity
import com.lib.base.util.AppConfig
import com.lib.base.util.ktx.getString
import com.lib.base.util.ktx.lazyActivityView
import com.lib.bridge.common.BridgeDataFactory
import com.dalrevex.account.UserCenterHttpHelper
import com.zendevan.library1.util.DataUtil
import event.AccountCancelEvent
import event.LoginEvent
import java.util.ArrayList
import kotlin.jvm.JvmStatic
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class DebugAccountActivity : ImmersiveActivity() {
    companion object {
        private const val TAG = "DebugAccountActivity"

        @JvmStatic
        fun start() {
            // FLAG_ACTIVITY_NEW_TASK is needed because the start comes from the application
            // context rather than an Activity, so callers need no Activity of their own.
            val intent = Intent(AppConfig.getApplication(), DebugAccountActivity::class.java).apply {
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            AppConfig.getApplication().startActivity(intent)
        }
    }

    private val rvInfo by lazyActivityView<RecyclerView>(R.id.rv_info)
    private val btnLogin by lazyActivityView<Button>(R.id.btn_login)
    private val btnLogout by lazyActivityView<Button>(R.id.btn_logout)
    private val btnLogoff by lazyActivityView<Button>(R.id.btn_logoff)
    private val btnRefreshConfig by lazyActivityView<Button>(R.id.btn_refresh_config)

    private lateinit var mInfoAdapter: InfoAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_debug_account)

        // Pairs with unregister2 in onDestroy; the @Subscribe methods below receive events only
        // between these two calls.
        register2(this)

        rvInfo.layoutManager = LinearLayoutManager(this)
        // The lateinit adapter is assigned here, before onResume first calls refreshInfo, so that
        // call never finds it unset.
        mInfoAdapter = InfoAdapter(this, buildInfo())
        rvInfo.adapter = mInfoAdapter

        btnLogin.setOnClickListener(::onLoginClick)
        btnLogout.setOnClickListener(::onLogoutClick)
        btnLogoff.setOnClickListener(::onLogoffClick)
        btnRefreshConfig.setOnClickListener { onRefreshConfigClick(it) }
    }

    override fun onDestroy() {
        unregister2(this)
        super.onDestroy()
    }

    override fun onResume() {
        super.onResume()
        refreshInfo()
    }

    private fun onLogoutClick(view: View) {
        AccountManager.instance.logout()
    }

    private fun onLoginClick(view: View) {
        AccountManager.instance.startLogin()
    }

    private fun onLogoffClick(view: View) {
        AccountManager.instance.cancelAccount()
    }

    private fun onRefreshConfigClick(view: View) {
        UserCenterHttpHelper.fetchLoginConfig(applicationContext, ServiceProvider.getConfigService().uCMid)
    }

    private fun buildInfo(): JsonObject {
        // Gson's JsonObject keeps keys in insertion order, so the rows show the user-info fields
        // first, then a "-----" separator row, then the uid and the stored ticket; adding a key
        // that already exists replaces its value instead of adding a row.
        val jsonInfo = BridgeDataFactory.createUserInfo().toJsonObject()
        jsonInfo.addProperty("-----", "-----")
        jsonInfo.addProperty("50uid", ServiceProvider.getStatisticsService().get50Uid())
        jsonInfo.addProperty("ticketInSDK", DataUtil.getSharePreData(AppConfig.getApplication(), "ticketV4"))
        return jsonInfo
    }

    private fun refreshInfo() {
        mInfoAdapter.updateData(buildInfo())
    }

    /**
     * Delivery runs on the main thread because refreshInfo changes the adapter.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onReceiveAccountCancelEvent(event: AccountCancelEvent?) {
        refreshInfo()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onReceiveLoginEvent(event: LoginEvent?) {
        refreshInfo()
    }

    class InfoAdapter(private val context: Context, private var datas: JsonObject) : RecyclerView.Adapter<InfoAdapter.ViewHolder>() {
        /**
         * Holds the keys of datas in order, so a row position maps to a key; it must be rebuilt
         * whenever datas is replaced.
         */
        private val lines = ArrayList<String>()

        init {
            lines.addAll(datas.keySet())
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            return ViewHolder(LayoutInflater.from(context)
                .inflate(R.layout.layout_account_info_line, parent, false))
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            val key = lines[position]
            // For example, the key "50uid" is shown as "50uid: " followed by its value.
            holder.titleView.text = "$key: ${datas.getString(key)}"
        }

        override fun getItemCount(): Int {
            // This is the number of keys, which matches lines.size, so every position in
            // onBindViewHolder has a key.
            return datas.size()
        }

        class ViewHolder(var view: View) : RecyclerView.ViewHolder(view) {
            var titleView: TextView = view.findViewById(R.id.tv_title)
        }

        fun updateData(jo: JsonObject) {
            datas = jo
            lines.clear()
            lines.addAll(datas.keySet())
            // The whole list is redrawn because the new object may add or drop keys, which shifts
            // row positions.
            notifyDataSetChanged()
        }
    }
}
