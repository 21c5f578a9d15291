/*
 * Lists the sort options held by the activity-scoped AudioPickViewModel and lets the user pick
 * one. Each row shows the option's label (first), marks itself selected when its value (second)
 * equals getCurrentOrder(), and on tap passes that value to setOrder.
 */
package com.telrovik.core.ui.fragment

import android.view.View
import android.widget.ImageView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.lib.base.ui.fragment.BaseFragment
import com.lib.base.util.ktx.lazyRootView
import com.telrovik.R
import com.telrovik.core.ui.viewmodel.AudioPickViewModel
import com.telrovik.os.AppRuntime

class FileOrderFragment : BaseFragment() {

    companion object FileOrderFactory {
        fun newInstance(): FileOrderFragment = FileOrderFragment()
    }

    private val fileOrderList by lazyRootView<RecyclerView>(R.id.rv_file_order)

    private val viewModel: AudioPickViewModel by lazy {
        ViewModelProvider(requireActivity()).get(AudioPickViewModel::class.java)
    }

    override fun getLayoutId(): Int = R.layout.fragment_file_order

    override fun initView() {
        fileOrderList?.layoutManager = LinearLayoutManager(AppRuntime.getContext())
        // The adapter is built with this list directly, so rows appear in the view model's option
        // order.
        val orderList = viewModel.orderOptions
        fileOrderList?.adapter = object :
            BaseQuickAdapter<Pair<String, Int>, BaseViewHolder>(R.layout.item_file_order, orderList) {
            override fun convert(helper: BaseViewHolder, item: Pair<String, Int>?) {
                if (item == null) return
                helper.setText(R.id.tv_file_order_name, item.first)
                helper.getView<ImageView>(R.id.iv_file_order_select)?.apply {
                    // The match uses the option's Int, not its label, and is read only when the
                    // row is bound.
                    isSelected = viewModel.getCurrentOrder() == item.second
                }
                helper.getView<View>(R.id.vg_item_root)?.setOnClickListener {
                    viewModel.setOrder(item.second)
                }
            }
        }
    }
}
