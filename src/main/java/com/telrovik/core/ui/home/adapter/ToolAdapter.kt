/*
 * Shows the tool tab: an optional member entry card followed by tool features grouped by category.
 * setToolInfo rebuilds the list, adding the entry first unless BannerHelper.isVip2() is true, and
 * records the entry's index for getVipEntryPosition. getItemViewType reads each item's type
 * number. onCreateViewHolder maps 6 to the entry card and every other number to a titled
 * four-grid, tagging each holder with the activity and the "tool" tab.
 */
package com.telrovik.core.ui.home.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import app.feature.data.FeatureGroupData
import app.feature.data.VipEntryInfo
import app.feature.data.groupByCategory
import com.telrovik.R
import com.telrovik.core.bean.HomeInfoEntity
import com.telrovik.core.bean.ToolInfoEntity
import com.telrovik.core.ui.home.viewholder.FourGridWithTitleViewHolder
import com.telrovik.core.ui.home.viewholder.IViewHolder
import com.telrovik.core.ui.home.viewholder.VipEntryViewHolder
import com.telrovik.core.utils.BannerHelper

/**
 * 工具适配器
 */
class ToolAdapter(private val activity: FragmentActivity) : RecyclerView.Adapter<IViewHolder>() {

    private val items = ArrayList<Any>()

    /** 会员入口位置（-1 表示不显示） */
    private var vipEntryPosition = -1

    /**
     * 添加会员入口到列表
     */
    private fun addVipEntry() {
        if (BannerHelper.isVip2()) return

        items.add(VipEntryInfo().apply { entryType = 6 })
        // setToolInfo clears the list just before calling this, so when the entry is added it sits
        // at index 0.
        vipEntryPosition = items.size - 1
    }

    /**
     * 获取会员入口位置，-1 表示不显示
     */
    fun getVipEntryPosition(): Int = vipEntryPosition

    override fun onBindViewHolder(holder: IViewHolder, position: Int) {
        if (position in items.indices) {
            holder.bind(items[position])
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): IViewHolder {
        val holder = when (viewType) {
            6 -> {
                val view = LayoutInflater.from(activity).inflate(R.layout.layout_vip_entry, parent, false)
                VipEntryViewHolder(view)
            }
            else -> {
                val view = LayoutInflater.from(activity).inflate(R.layout.layout_feature_four_grid_with_title, parent, false)
                FourGridWithTitleViewHolder(view)
            }
        }

        holder.setActivity(activity)
        holder.setTabType("tool")
        return holder
    }

    /**
     * 设置工具信息
     */
    fun setToolInfo(homeInfo: HomeInfoEntity?, toolInfo: ToolInfoEntity?) {
        // The list is cleared before the tool data is checked, so a null or invalid toolInfo
        // leaves at most the member entry.
        items.clear()

        // 添加会员入口（如果没有VIP权限）
        addVipEntry()

        // 工具列表按分类分组
        if (toolInfo == null || !toolInfo.valid()) return

        // Null features also stop here, leaving only the entry if one was added.
        val features = toolInfo.features ?: return
        // A null homeInfo makes the grouping use false for isUseLocal.
        val toolGroups = features.groupByCategory(homeInfo?.isUseLocal ?: false)
        if (toolGroups.isNotEmpty()) {
            items.addAll(toolGroups)
        }
    }

    override fun getItemCount(): Int = items.size

    /**
     * The VipEntryInfo from addVipEntry reports 6 here. A FeatureGroupData's itemKind, or 1 for
     * any other item, lands in the four-grid branch.
     */
    override fun getItemViewType(position: Int): Int {
        if (position in items.indices) {
            return when (val item = items[position]) {
                is VipEntryInfo -> item.entryType
                is FeatureGroupData -> item.itemKind
                else -> 1
            }
        }
        return 1
    }
}
