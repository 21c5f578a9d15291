/*
 * Main screen that shows tab fragments in a pager, driven by a bottom bar. onCreate fills command
 * from the "cmd" extra through ARouter, inflates the layout and loads the tab list into
 * tabManager. That list feeds the bar items, the pager adapter and tab lookups by cmd, and then
 * changeTab opens the requested tab. selectedTabName holds the cmd of the tab picked by click or
 * intent, and onBackPressed reads it to choose between swallowing the press, a two-press exit
 * prompt, going to the home screen or finishing.
 */
package com.telrovik.core.ui.activity

import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentStatePagerAdapter
import home.tab.TabManager as BottomBarConfig
import home.tab.TabItem
import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.lib.base.actiivty.ImmersiveActivity
import com.lib.base.compat.ToastCompat
import app.env.util.ActivityUtils
import com.lib.base.util.MmkvStore
import com.lib.base.util.StatusBarUtils2 as StatusBarUtils
import com.lib.base.util.ktx.lazyActivityView
import com.lib.service.data.WlbEvent
import com.telrovik.R
import com.telrovik.core.ui.home.IMainView
import com.telrovik.core.ui.home.MainLifecycleObserver
import com.telrovik.core.ui.home.tab.TabManager
import com.telrovik.core.ui.widget.HomeBottomView
import com.telrovik.core.ui.widget.HomeContentView
import com.telrovik.core.utils.LaunchCounter
import app.service.ServiceProvider

@Route(path = "/ar/activity/main")
class MainActivity : ImmersiveActivity(), IMainView {

    @Autowired(name = "cmd")
    @JvmField
    var command: String? = null
    /**
     * Both lazy views are cast in getTabLayout and getContentView, so the layout must supply a
     * HomeBottomView and a HomeContentView under these ids.
     */
    private val tabLayout by lazyActivityView<View>(R.id.tab_layout)
    private val contentView by lazyActivityView<View>(R.id.content_main)
    /**
     * Filled once in setupBottomBar; its indices are shared by the bar, the pager adapter and
     * changeTab.
     */
    private val tabManager: TabManager<TabItem> = TabManager()
    private var selectedTabName: String? = null
    /**
     * Starting at 0 means the first back press always shows the exit toast.
     */
    private var lastBackPressTime: Long = 0
    private var lifecycleObserver: MainLifecycleObserver? = null

    /**
     * Jumps the pager without animation and logs a "show" event; returns false only for a null
     * tab, so callers skip highlighting.
     */
    private fun selectTab(tabItem: TabItem?): Boolean {
        if (getContentView() != null && tabItem != null) {
            getContentView().setCurrentItem(tabItem.position, false)
            val s = ServiceProvider.getStatisticsService()
            s?.sendEvent(WlbEvent("show","tab",tabItem.cmd))
            return true
        }
        return false
    }

    // Without a match this yields the last tab that was looked at.
    private fun findTabByName(): TabItem? {
        // An empty name picks tab 0; with zero tabs the loop never runs and null comes back.
        return if (TextUtils.isEmpty(selectedTabName)) tabManager.getTab(0) else {
            var mainTabItem: TabItem? = null
            for (i in 0 until tabManager.getCount()) {
                mainTabItem = tabManager.getTab(i)
                if (mainTabItem != null && TextUtils.equals(mainTabItem.cmd, selectedTabName)) {
                    return mainTabItem
                }
            }
            mainTabItem
        }
    }

    private fun getTabLayout(): HomeBottomView {
        return tabLayout as HomeBottomView
    }

    private fun getContentView(): HomeContentView {
        return contentView as HomeContentView
    }

    private fun setupBottomBar() {
        val tabs = BottomBarConfig.getInstance().getTabs()
        for (tab in tabs) {
            tabManager.addTab(tab)
        }
        getTabLayout().setItems(tabManager)
        // The tab comes from the clicked view's tag. The bar highlight and selectedTabName change
        // only if selectTab succeeded, but the click event is sent either way.
        getTabLayout().setOnItemClickListener { _, view, _ ->
            val tabItem = view.tag as TabItem?
            if (tabItem != null) {
                if (selectTab(tabItem)) {
                    getTabLayout().setSelectedItemView(tabItem.cmd)
                    selectedTabName = tabItem.cmd
                }
                ServiceProvider.getStatisticsService()
                    .sendEvent(WlbEvent("click","tab",tabItem.cmd))
            }
        }
    }

    private fun initViews() {
        getContentView().setOffscreenPageLimit(3)
        // setupBottomBar must run first so tabManager is filled before the pager adapter reads its
        // count and fragments.
        setupBottomBar()
        setupViewPager()
    }

    private fun setupViewPager() {
        // Page i is tabManager's fragment i, so pager and bar indices line up.
        getContentView().setAdapter(object : FragmentStatePagerAdapter(supportFragmentManager) {
            override fun getItem(i: Int): Fragment {
                return tabManager.getFragment(i)
            }

            override fun getCount(): Int {
                return tabManager.getCount()
            }
        })
    }

    // True once the last remote config fetch is at least an hour old.
    private fun shouldFetchRemoteConfig(): Boolean {
        // 60 * 60 * 1000 is 3,600,000 ms. A missing entry defaults to 0, so the fetch counts as
        // due. abs also counts a stored time in the future as elapsed.
        return Math.abs(System.currentTimeMillis() - MmkvStore.getLongIn("home", "key_fetch_remote_config_time", 0)) >= 60 * 60 * 1000
    }

    override fun onCreate(bundle: Bundle?) {
        // Assigned before super.onCreate so the value is already in place while the base onCreate
        // runs.
        immersiveEnabled = false
        super.onCreate(bundle)
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        LaunchCounter.incrementLaunchCount()
        initWindow()
        StatusBarUtils.makeStatusBarTransparent(this, false)
        // Must come before changeTab(command), which reads the injected value.
        ARouter.getInstance().inject(this)
        setContentView(R.layout.activity_main)
        initViews()
        lifecycleObserver = MainLifecycleObserver(this)

        lifecycle.addObserver(lifecycleObserver!!)
        // A null or empty command leaves selectedTabName unset, and changeTab then falls back to
        // tab 0.
        if (!TextUtils.isEmpty(command)) {
            selectedTabName = command
        }
        changeTab(command)
    }

    fun hideTabLayout() {
        if (ActivityUtils.isFragmentActivityDestroyed(this)) {
            return
        }
        getTabLayout().visibility = View.GONE
    }

    fun showTabLayout() {
        if (ActivityUtils.isFragmentActivityDestroyed(this)) {
            return
        }
        getTabLayout().visibility = View.VISIBLE
    }

    override fun optActivity(): FragmentActivity {
        return this
    }

    override fun optIntent(): Intent? {
        return intent
    }

    /**
     * Matches by cmd and highlights by index; an unknown name such as "x" opens tab 0. With no
     * tabs nothing happens. selectedTabName is not updated here.
     */
    override fun changeTab(name: String?) {
        for (i in 0 until tabManager.getCount()) {
            val mainTabItem = tabManager.getTab(i)
            if (mainTabItem != null && TextUtils.equals(mainTabItem.cmd, name)) {
                selectTab(mainTabItem)
                getTabLayout().setSelectedItemView(i)
                return
            }
        }
        if (tabManager.getCount() > 0) {
            selectTab(tabManager.getTab(0))
            getTabLayout().setSelectedItemView(0)
        }
    }

    override fun onBackPressed() {
        val tabItem = findTabByName()
        // A refreshable current tab consumes the press entirely.
        if (tabItem != null && tabItem.isRefreshable()) {
            return
        }
        val timeMillis = System.currentTimeMillis()
        // Presses at 10,000 and 11,500 ms are 1,500 apart and go on; presses at 10,000 and 12,500
        // ms show the toast again and reset the window.
        if (timeMillis - lastBackPressTime >= 2000) {
            lastBackPressTime = timeMillis
            ToastCompat.showShortToast(R.string.press_one_more_time_to_exit)
            return
        }
        // Go to the launcher instead of finishing unless a remote config fetch is due.
        if (!shouldFetchRemoteConfig()) {
            // Opens the home screen and leaves this activity alive rather than finishing it.
            val intent = Intent(Intent.ACTION_MAIN)
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
            intent.addCategory(Intent.CATEGORY_HOME)
            startActivity(intent)
            return
        }
        super.onBackPressed()
    }
}
