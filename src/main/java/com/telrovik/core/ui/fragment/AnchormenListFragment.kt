/*
 * Shows one category's anchormen in a four-column grid, with a mask on the item whose id matches
 * the view model's current selection. The category arrives through the "category" argument, which
 * onCreate copies into a field. Tapping an item asks the activity-scoped TextToAudioViewModel to
 * play an audition and to select the item. The selection LiveData then triggers a full redraw, so
 * the mask moves from the old item to the new one.
 */
package com.telrovik.core.ui.fragment

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.lib.base.imageloader.ImageLoader2
import com.lib.base.ui.fragment.BaseFragment
import com.lib.base.util.ktx.lazyRootView
import com.telrovik.R
import com.telrovik.core.bean.Anchormen
import com.telrovik.core.ui.viewmodel.TextToAudioViewModel

class AnchormenListFragment : BaseFragment() {
    /**
     * Stays null when the argument is missing, and is passed as-is to getAnchormenByCategory.
     */
    private var category: String? = null
    private var adapter: BaseQuickAdapter<Anchormen, BaseViewHolder>? = null
    private val recyclerView: RecyclerView? by lazyRootView(R.id.rv_anchormen)

    companion object {
        // Putting the category in the arguments Bundle lets it survive the fragment being
        // re-created, unlike a plain field.
        fun newInstance(category: String?): AnchormenListFragment {
            val fragment = AnchormenListFragment()
            val bundle = Bundle().apply {
                putString("category", category)
            }
            fragment.arguments = bundle
            return fragment
        }
    }

    /**
     * Activity-scoped, so it is the same instance the parent picker reads and writes.
     */
    private val viewModel: TextToAudioViewModel by lazy { ViewModelProvider(requireActivity()).get(
        TextToAudioViewModel::class.java)
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_anchormen_list
    }

    override fun initView() {
        viewModel?.let {
            // Observed with the activity as lifecycle owner, not the view; each change redraws
            // every item so only the newly selected one keeps its mask. initView returns early
            // when no activity is attached.
            viewModel?.getSelectedAnchormenLiveData()?.observe(getActivity() ?: return) {
                adapter?.notifyDataSetChanged()
            }
            // Four spans per row, for example 10 anchormen lay out as rows of 4, 4 and 2.
            recyclerView?.layoutManager = GridLayoutManager(getContext(), 4)
            val list = it.getAnchormenByCategory(category)
            adapter = object : BaseQuickAdapter<Anchormen, BaseViewHolder>(R.layout.item_anchormen, list) {
                override fun convert(helper: BaseViewHolder, item: Anchormen?) {
                    // A null item leaves the holder's previous content untouched.
                    item ?: return
                    ImageLoader2.loadStringWithPlaceholder(
                        this@AnchormenListFragment.context,
                        helper.getView<ImageView>(R.id.iv_anchormen_avatar),
                        item.avatar,
                        R.drawable.ic_anchormen_avatar_default,
                        R.drawable.ic_anchormen_avatar_default,
                        false
                    )
                    helper.setText(R.id.tv_anchormen_name, item.name ?: "")
                    helper.getView<View>(R.id.iv_anchormen_mask)?.let {
                        // For example, with selected id 7 only the item whose id is 7 shows the
                        // mask and the rest are GONE.
                        it.visibility = if(viewModel?.getSelectedAnchormen()?.id == item.id) View.VISIBLE else View.GONE
                    }
                    helper.getView<View>(R.id.vg_item_root)?.let {
                        it.setOnClickListener {
                            // The audition is played before selecting; the selection change then
                            // fires the LiveData observer, which refreshes the masks.
                            viewModel?.playAudition(item)
                            viewModel?.selectAnchormen(item)
                        }
                    }
                }
            }
            recyclerView?.adapter = adapter
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing or null argument leaves category unchanged (null).
        arguments?.getString("category")?.let {
            category = it
        }
    }
}
