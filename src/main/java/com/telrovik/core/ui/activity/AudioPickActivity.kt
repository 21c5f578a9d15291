/*
 * Hosts an audio picker screen: a ViewPager2 of AudioListFragment pages with matching tabs, a
 * search box, and a slide-up FileOrderFragment panel for choosing a sort order. AudioPickViewModel
 * holds the shared state. It supplies the tab entries, receives the entry data and each search
 * text change, and closes the panel when its selected-order value emits. The view model must be
 * set up before the pager, because the adapter and the tab labels read from it. A mask behind the
 * panel is shown and hidden through the fragment added/removed callbacks, and tapping it closes
 * the panel, as do back and choosing an order.
 */
package com.telrovik.core.ui.activity

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import com.alibaba.android.arouter.facade.annotation.Route
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.lib.base.ui.widget.TitleBar
import com.lib.base.util.ClickUtils
import com.lib.base.util.StatusBarUtils2
import com.lib.base.util.ktx.getArrayOrNull
import com.lib.base.util.ktx.lengthOrZero
import com.lib.base.util.ktx.lazyActivityView
import com.lib.base.util.ktx.getViewModel
import com.lib.base.util.ktx.textOrEmpty
import com.telrovik.R
import com.telrovik.core.ui.fragment.AudioListFragment
import com.telrovik.core.ui.fragment.FileOrderFragment
import com.telrovik.core.ui.viewmodel.AudioPickViewModel

/**
 * 音频选择页面
 */
@Route(path = "/ar/activity/audiopick")
class AudioPickActivity : FeatureEntryActivity(), View.OnClickListener {

    private val titleBarLazy = lazyActivityView<TitleBar>(R.id.title_bar)
    private val orderViewLazy = lazyActivityView<View>(R.id.inc_order)
    private val tabLayoutLazy = lazyActivityView<TabLayout>(R.id.tl_tabs)
    private val etInputLazy = lazyActivityView<EditText>(R.id.et_input)
    private val ivClearInput by lazyActivityView<ImageView>(R.id.iv_clear_input)
    private val etInput by etInputLazy
    private val flFragmentContainer by lazyActivityView<FrameLayout>(R.id.fl_fragment_container)
    private val flFragmentMask by lazyActivityView<FrameLayout>(R.id.fl_fragment_mask)
    private val vpList by lazyActivityView<ViewPager2>(R.id.vp_list)


    private val tlTabs by tabLayoutLazy
    private val titleBar by titleBarLazy
    private val orderView by orderViewLazy

    // 音频选择页面的VM
    private var viewModel: AudioPickViewModel? = null

    /**
     * Non-null only while the order panel is shown; onBackPressed checks it to decide whether back
     * closes the panel or the page.
     */
    private var orderFragment: FileOrderFragment? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        this.applyTransparentStatusBar()
        StatusBarUtils2.setStatusBarDarkIcon(this, false)
        this.setContentView(R.layout.activity_audio_pick)

        // Runs before initPager because the adapter and tab labels read viewModel.tabItems through
        // safe calls, which would yield no tab data while viewModel is still null.
        initViewModel()

        initPager()
    }

    private fun initPager() {
        titleBar.setTitle(this.featureName)
        vpList.adapter = object : FragmentStateAdapter(supportFragmentManager, lifecycle) {
            override fun createFragment(position: Int): Fragment {
                // Each page's sort direction comes from the second value of its tabItems entry;
                // an index with no entry falls back to descending (false).
                val ascending = viewModel?.tabItems.getArrayOrNull(position)?.second ?: false
                // Every page gets the same type label; only the sort flag differs from page to
                // page.
                return AudioListFragment.newInstance(ascending, viewModel?.getTypeLabel(type))
            }

            override fun getItemCount(): Int {
                // Page count follows tabItems, and the tab labels below use the first value of
                // the same entry, so tabs and pages stay index-aligned.
                return viewModel?.tabItems.lengthOrZero()
            }

        }
        // Attaching builds one tab per adapter item and names it from the first value of the
        // matching tabItems entry, or an empty string if there is no entry.
        TabLayoutMediator(tlTabs, vpList) { tab, i ->
            val item = viewModel?.tabItems.getArrayOrNull(i)
            val txt = item?.first.orEmpty()
            tab.text = txt
        }.attach()

        orderView.setOnClickListener(this)
        ivClearInput.setOnClickListener(this)
        flFragmentMask.setOnClickListener(this)
        etInput.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            // Sends the whole current text after each edit, including the empty text left by the
            // clear button.
            override fun afterTextChanged(s: Editable?) {
                viewModel?.setSearchText(this@AudioPickActivity.etInput.textOrEmpty())
            }

        })
    }


    private fun initViewModel() {
        val openViewModel = getViewModel(AudioPickViewModel::class.java)
        viewModel = openViewModel
        openViewModel?.setFeatureEntryData(entryData)
        // Each emission of the selected order closes the panel, so picking an order dismisses it
        // without any other callback.
        viewModel?.getSelectedOrder()?.observe(this) {
            removeOrderFragment()
        }
    }

    /**
     * Also called when no panel is open. Clearing the field sends later back presses to the
     * default handling, and the container's leftover views are removed as well.
     */
    private fun removeOrderFragment() {
        removeFragmentWithAnimation(orderFragment, R.anim.dialog_bottom_in, R.anim.dialog_bottom_out)
        this.orderFragment = null
        flFragmentContainer.removeAllViews()
    }

    private fun showOrderFragment() {
        // Clears any existing panel first, so at most one FileOrderFragment sits in the container.
        removeOrderFragment()

        val fragment = FileOrderFragment.newInstance()
        this.orderFragment = fragment

        addFragmentWithAnimation(
            R.id.fl_fragment_container,
            fragment,
            "fileOrder",
            R.anim.dialog_bottom_in,
            R.anim.dialog_bottom_out
        )
    }

    override fun onFragmentRemoved() {
        this.flFragmentMask.visibility = View.GONE
    }

    /**
     * The mask covers the page while the panel is up and catches outside taps, which then close
     * the panel through onClick.
     */
    override fun onFragmentAdded() {
        this.flFragmentMask.visibility = View.VISIBLE
    }

    override fun onBackPressed() {
        if (orderFragment != null) {
            removeOrderFragment()
        } else
            super.onBackPressed()
    }

    override fun onClick(v: View?) {
        // Taps that ClickUtils.isFastClick flags are ignored before any branch runs.
        if (ClickUtils.isFastClick())
            return

        when (v?.id) {
            R.id.inc_order -> {
                showOrderFragment()
            }

            R.id.fl_fragment_mask -> {
                removeOrderFragment()
            }
            R.id.iv_clear_input -> {
                // Clearing the text fires afterTextChanged, which passes the empty search text to
                // the view model.
                this.etInput.setText("")
            }
        }
    }
}
