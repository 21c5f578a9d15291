/*
 * Home tab: a search box that opens the configured search page, the first stored banner, and the
 * feature list the adapter builds from the stored home info. initView sets up the list and the
 * search click, then calls showHomeInfo to draw from HomeDataStore. showHomeInfo runs again when a
 * RemoteConfigEvent arrives while the fragment is registered, which is between onStart and onStop.
 */
package com.telrovik.core.ui.home.fragment

import android.view.View
import android.widget.EditText
import android.widget.ImageView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.service.register2
import app.service.unregister2
import com.lib.base.imageloader.ImageLoader2
import com.lib.base.ui.fragment.BaseFragment
import com.lib.base.util.ClickUtils
import com.lib.base.util.ktx.lazyRootView
import com.telrovik.R
import com.telrovik.core.storage.HomeDataStore
import com.telrovik.core.ui.home.adapter.FeatureAdapter
import com.telrovik.core.utils.ActivityNavigator
import com.telrovik.core.utils.AdEntityHelper
import event.RemoteConfigEvent
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import java.net.URLEncoder

/**
 * 首页: search box, the first banner (hidden for VIP users) and the feature grid of the home config.
 */
class HomeFragment : BaseFragment() {

    private val searchEdit by lazyRootView<EditText>(R.id.et_search)
    private val bannerView by lazyRootView<ImageView>(R.id.iv_banner)
    private val featureRecycler by lazyRootView<RecyclerView>(R.id.rv_features)
    private var featureAdapter: FeatureAdapter? = null

    override fun getLayoutId(): Int = R.layout.fragment_home

    override fun initView() {
        featureAdapter = FeatureAdapter(requireActivity())
        featureRecycler?.layoutManager = LinearLayoutManager(activity)
        featureRecycler?.adapter = featureAdapter
        rootView()?.findViewById<View>(R.id.tv_search)?.setOnClickListener { search() }
        showHomeInfo()
    }

    private fun showHomeInfo() {
        // The adapter is given the whole home info and redrawn in full.
        featureAdapter?.setHomeInfo(HomeDataStore.getHomeInfo())
        featureAdapter?.notifyDataSetChanged()
        val banner = HomeDataStore.getBanners()?.firstOrNull()
        // Example: a null or empty banner list gives null here, so the banner is hidden; with
        // several banners, only the first is shown.
        bannerView?.visibility = if (banner == null) View.GONE else View.VISIBLE
        if (banner != null) {
            // A banner with a local resource id uses it. With resId 0, the image is loaded from
            // banner.image, with the VIP banner drawable passed for both fallback images.
            if (banner.resId != 0) bannerView?.setImageResource(banner.resId)
            else ImageLoader2.loadStringWithPlaceholder(context, bannerView, banner.image, R.drawable.icon_banner_vip, R.drawable.icon_banner_vip, false)
            // The banner is tagged with tabType "home" before it is opened.
            bannerView?.setOnClickListener { AdEntityHelper.openAd(banner.apply { tabType = "home" }, requireActivity()) }
        }
    }

    // The search link is a format with one %s for the keyword
    private fun search() {
        val keyword = searchEdit?.text?.toString()?.trim()
        // Fast taps and a keyword that is blank after trimming do nothing.
        if (ClickUtils.isFastClick() || keyword.isNullOrEmpty()) return
        // Example: the keyword "a b" is encoded as "a+b" before it replaces the %s.
        ActivityNavigator.openH5Page(String.format(HomeDataStore.getSearchUrl(), URLEncoder.encode(keyword, "UTF-8")), null)
    }

    // The splash's config request may answer after this page is shown
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onRemoteConfig(event: RemoteConfigEvent) {
        // An event that arrives after the fragment is detached is ignored.
        if (isAdded) showHomeInfo()
    }

    override fun onStart() {
        super.onStart()
        // Events are received only from onStart to onStop.
        register2(this)
    }

    override fun onStop() {
        unregister2(this)
        super.onStop()
    }
}
