/*
 * Shows a picker of anchormen split into tabbed pages, one page per name returned by the view
 * model's getCachedNames(). Each page is an AnchormenListFragment built for that name and sharing
 * this activity's TextToAudioViewModel, so choices made on a page land in the same view model this
 * fragment reads. When the view is built, the current selection is saved. Cancel writes that saved
 * value back, sure commits the view model's auditionAnchormen, and both then close through
 * fragmentListener.
 */
package com.telrovik.core.ui.fragment

import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.lib.base.actiivty.BaseActivity
import com.lib.base.ui.fragment.BaseFragment
import com.lib.base.util.ClickUtils
import com.lib.base.util.ktx.getOrElse
import com.lib.base.util.ktx.getOrNull
import com.lib.base.util.ktx.lazyRootView
import com.telrovik.R
import com.telrovik.core.bean.Anchormen
import com.telrovik.core.ui.viewmodel.TextToAudioViewModel

class AnchormenFragment : BaseFragment() {
    companion object {
        /**
         * The listener lives only in a plain field, not in arguments, so a fragment the framework
         * re-creates starts with it null and the null-safe dismiss calls then do nothing.
         */
        fun newInstance(fragmentListener: BaseActivity.FragmentListener?): AnchormenFragment {
            val fragment = AnchormenFragment()
            fragment.fragmentListener = fragmentListener
            return fragment
        }
    }

    var fragmentListener: BaseActivity.FragmentListener? = null
    private var selectedAnchormen: Anchormen? = null

    private val rootLayout: View? by lazyRootView(R.id.cl_root)
    private val titleView: TextView? by lazyRootView(R.id.tv_title)
    private val cancelView: TextView? by lazyRootView(R.id.tv_cancel)
    private val sureView: TextView? by lazyRootView(R.id.tv_sure)
    private val tabLayout: TabLayout? by lazyRootView(R.id.tl_category)
    private val viewPager: ViewPager2? by lazyRootView(R.id.vp_anchormen)

    /**
     * Scoped to the activity, so each page fragment gets this same instance.
     */
    private val viewModel: TextToAudioViewModel by lazy { ViewModelProvider(requireActivity()).get(
        TextToAudioViewModel::class.java)
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_anchormen
    }

    override fun initView() {
        titleView?.text = "选择配音主播"
        // An empty listener still makes the root clickable, so taps on it are consumed instead of
        // reaching views underneath.
        rootLayout?.setOnClickListener {

        }
        cancelView?.setOnClickListener {
            // A tap that ClickUtils.isFastClick reports as a rapid repeat is ignored.
            if (ClickUtils.isFastClick()) return@setOnClickListener
            // Undoes any selection made on the pages while browsing by restoring the value
            // captured in initView.
            viewModel?.selectAnchormen(selectedAnchormen)
            fragmentListener?.dismissFragment()
        }
        sureView?.setOnClickListener {
            if (ClickUtils.isFastClick()) return@setOnClickListener
            viewModel?.selectAnchormen(viewModel?.auditionAnchormen)
            fragmentListener?.dismissFragment()
        }
        // The names give both the page count and the tab titles; without them no adapter is set.
        val list = viewModel?.getCachedNames()
        if (list == null) return
        val activity = activity ?: return
        selectedAnchormen = viewModel?.getSelectedAnchormenLiveData()?.value
        viewPager?.adapter = object : FragmentStateAdapter(childFragmentManager, lifecycle) {
            override fun getItemCount(): Int {
                return list.size
            }

            override fun createFragment(position: Int): Fragment {
                // Position i gets the i-th name as its category, for example ["a","b"] gives two
                // pages with page 1 showing "b".
                return AnchormenListFragment.newInstance(list.getOrNull(position))
            }
        }
        val tabLayout = tabLayout ?: return
        val viewPager = viewPager ?: return
        // attach must follow the adapter assignment, since TabLayoutMediator needs an adapter on
        // the ViewPager2; tab titles come from the same list, with "" for an out-of-range
        // position.
        TabLayoutMediator(tabLayout, viewPager) {
            tab, position -> tab.text = list.getOrElse(position, "")
        }.attach()
    }
}
