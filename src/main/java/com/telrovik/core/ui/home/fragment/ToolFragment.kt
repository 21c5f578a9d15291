/*
 * Tools tab: a ToolViewModel's LiveData carries the tool config, and each new value redraws the
 * list. The view model is created, observed and asked to fetch in onCreate, before the view
 * exists. So showTools ignores values until initView has built the adapter. initView then draws
 * the view model's latest value or, if there is none yet, the one ToolDataStore holds.
 */
package com.telrovik.core.ui.home.fragment

import android.os.Bundle
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.lib.base.ui.fragment.BaseFragment
import com.lib.base.util.ktx.lazyRootView
import com.telrovik.R
import com.telrovik.core.bean.ToolInfoEntity
import com.telrovik.core.storage.HomeDataStore
import com.telrovik.core.storage.ToolDataStore
import com.telrovik.core.ui.home.adapter.ToolAdapter
import com.telrovik.core.ui.home.viewmodel.ToolViewModel

/**
 * 工具: the VIP entry (non-VIP users) and the tools by category, from the stored or default tool
 * config, then from GET /app/config/tools.
 */
class ToolFragment : BaseFragment() {

    private val toolRecycler by lazyRootView<RecyclerView>(R.id.rv_tools)
    private var toolAdapter: ToolAdapter? = null
    private var viewModel: ToolViewModel? = null

    override fun getLayoutId(): Int = R.layout.fragment_tool

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        viewModel = ViewModelProvider(this).get(ToolViewModel::class.java)
        // observe(this) uses the fragment's own lifecycle, not its view's.
        viewModel?.getToolInfo()?.observe(this) { showTools(it) }
        viewModel?.fetchToolInfo()
    }

    override fun initView() {
        toolAdapter = ToolAdapter(requireActivity())
        toolRecycler?.layoutManager = LinearLayoutManager(activity)
        toolRecycler?.adapter = toolAdapter
        showTools(viewModel?.getToolInfo()?.value ?: ToolDataStore.getToolInfo())
    }

    private fun showTools(info: ToolInfoEntity?) {
        // Does nothing before initView creates the adapter, or once the fragment is no longer
        // added.
        if (!isAdded || toolAdapter == null) return
        // The adapter gets the home info together with the tool info.
        toolAdapter?.setToolInfo(HomeDataStore.getHomeInfo(), info)
        toolAdapter?.notifyDataSetChanged()
    }
}
