/*
 * Shows a pull-to-refresh list of audio files from the activity-scoped AudioPickViewModel, drawn
 * from either its external or its internal source as chosen at creation. newInstance packs that
 * choice and an optional action label into the arguments, and onCreate reads them back. initView
 * then subscribes to the matching LiveData, sets up refresh and builds the row adapter. A refresh
 * asks the view model to reload, and each list it publishes replaces the adapter data and ends the
 * refresh through showEmptyState. Tapping a row hands the item back to the view model.
 */
package com.telrovik.core.ui.fragment

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.lib.base.ui.fragment.BaseFragment
import com.lib.base.util.ClickUtils
import com.lib.base.util.ktx.lazyRootView
import com.lib.webbridge.widget.TwoBallRefreshHeader
import com.telrovik.R
import com.telrovik.core.func.FilePickData
import com.telrovik.core.ui.viewmodel.AudioPickViewModel
import com.telrovik.os.AppRuntime
import com.scwang.smart.refresh.layout.SmartRefreshLayout

class AudioListFragment : BaseFragment() {

    companion object AudioListFactory {

        fun newInstance(isExternal: Boolean, actionText: String?): AudioListFragment =
            AudioListFragment().apply {
                val bundle = Bundle()
                bundle.putBoolean("isExternal", isExternal)
                // An empty or null label is left out, so the argument is absent and every row
                // hides its action view.
                if (!actionText.isNullOrEmpty()) {
                    bundle.putString("actionText", actionText)
                }
                arguments = bundle
            }
    }

    private val smartRefreshLayout by lazyRootView<SmartRefreshLayout>(R.id.smart_refresh_layout)
    private val recyclerView by lazyRootView<RecyclerView>(R.id.rv_list)
    private val emptyView by lazyRootView<View>(R.id.inc_empty)

    private var adapter: BaseQuickAdapter<FilePickData, BaseViewHolder>? = null

    private var isExternal: Boolean = false
    private var actionText: String? = null

    /**
     * Scoped to the activity, so this fragment shares one view model instance with any other
     * fragment in the same activity that requests AudioPickViewModel this way.
     */
    private val viewModel: AudioPickViewModel by lazy {
        ViewModelProvider(requireActivity()).get(AudioPickViewModel::class.java)
    }


    override fun getLayoutId(): Int = R.layout.fragment_audio_list

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        isExternal = arguments?.getBoolean("isExternal", false) ?: false
        actionText =
            arguments?.getString("actionText")
    }

    override fun initView() {
        // The observers below use the activity as lifecycle owner, so they stay registered for the
        // activity's lifetime rather than this fragment's view.
        val context = activity ?: return

        // External and internal files come from separate sources of the view model
        if (isExternal) {
            viewModel.externalFilesLive.observe(context, Observer {
                adapter?.setNewData(it)
                showEmptyState(it.isNullOrEmpty())
            })
        } else {
            viewModel.internalFilesLive.observe(context, Observer {
                adapter?.setNewData(it)
                showEmptyState(it.isNullOrEmpty())
            })
        }

        initRefresh()

        recyclerView?.layoutManager = LinearLayoutManager(AppRuntime.getContext())

        adapter = object :
            BaseQuickAdapter<FilePickData, BaseViewHolder>(R.layout.item_audio_pick) {
            override fun convert(helper: BaseViewHolder, item: FilePickData?) {
                if (item == null) return
                helper.setText(R.id.tv_name, item.fileName)
                helper.setText(R.id.tv_create_time, item.getFormattedUpdatedTime())
                helper.setText(R.id.tv_size, item.getFormattedFileSize())
                helper.getView<TextView>(R.id.tv_action)?.apply {
                    // With no label, the action view is hidden on every row.
                    if (actionText.isNullOrEmpty()) {
                        visibility = View.GONE
                    } else {
                        visibility = View.VISIBLE
                        text = actionText
                    }
                }
                helper.getView<View>(R.id.vg_item_root)?.setOnClickListener {
                    // A tap that ClickUtils judges too soon after the previous one is dropped, so
                    // one selection is sent per quick burst of taps.
                    if (ClickUtils.isFastClick()) return@setOnClickListener
                    viewModel.onAudioSelected(context, item)
                }
            }
        }
        recyclerView?.adapter = adapter
    }


    private fun initRefresh() {
        val context = activity ?: return
        smartRefreshLayout?.apply {
            setEnableRefresh(true)
            setEnableAutoLoadMore(false)
            setRefreshHeader(TwoBallRefreshHeader(this.context))
            setOnRefreshListener {
                if (isExternal) {
                    viewModel.loadExternalFiles(context)
                } else {
                    viewModel.loadInternalFiles()
                }
            }
            // Starts a refresh at once, which runs the listener above, so the first load happens
            // without a pull gesture.
            autoRefresh()
        }
    }

    private fun showEmptyState(isEmpty: Boolean) {
        // Every published list, empty or not, stops the spinner, because the refresh listener only
        // requests a reload and never finishes the refresh itself.
        smartRefreshLayout?.finishRefresh()
        if (isEmpty) {
            emptyView?.visibility = View.VISIBLE
            recyclerView?.visibility = View.GONE
        } else {
            emptyView?.visibility = View.GONE
            recyclerView?.visibility = View.VISIBLE
        }
    }

}
