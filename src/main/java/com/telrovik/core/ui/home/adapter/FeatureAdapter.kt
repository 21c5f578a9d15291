/*
 * Shows the home tab's feature groups in a RecyclerView. setHomeInfo replaces the backing list
 * with the groups that groupByStyle produces. getItemViewType then reads each item's own type
 * number, and onCreateViewHolder turns that number into a layout and holder. Each holder is tagged
 * with the activity and the "home" tab, and onBindViewHolder hands it the item at its position.
 */
package com.telrovik.core.ui.home.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import app.feature.data.FeatureGroupData
import app.feature.data.VipEntryInfo
import app.feature.data.groupByStyle
import com.telrovik.R
import com.telrovik.core.bean.HomeInfoEntity
import com.telrovik.core.ui.home.viewholder.FourGridViewHolder
import com.telrovik.core.ui.home.viewholder.FourGridWithTitleViewHolder
import com.telrovik.core.ui.home.viewholder.IViewHolder
import com.telrovik.core.ui.home.viewholder.NormalViewHolder
import com.telrovik.core.ui.home.viewholder.TwoGridBigViewHolder
import com.telrovik.core.ui.home.viewholder.TwoGridViewHolder

/**
 * 功能适配器
 */
class FeatureAdapter(private val activity: FragmentActivity) : RecyclerView.Adapter<IViewHolder>() {

    /**
     * Holds VipEntryInfo, FeatureGroupData or other objects; any other kind of object gets view
     * type 1.
     */
    private val items = ArrayList<Any>()

    override fun onBindViewHolder(holder: IViewHolder, position: Int) {
        // Positions outside the list are skipped instead of throwing.
        if (position in items.indices) {
            holder.bind(items[position])
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): IViewHolder {
        // 按条目类型选择布局，其余类型使用普通布局
        val holder = when (viewType) {
            // The numbers here are the ones getItemViewType passes through. For example, a
            // FeatureGroupData with itemKind 7 gets the two-grid layout. Any type not listed,
            // including the default 1, falls to the normal layout.
            7 -> {
                val view = LayoutInflater.from(activity).inflate(R.layout.layout_feature_two_grid, parent, false)
                TwoGridViewHolder(view)
            }
            5 -> {
                val view = LayoutInflater.from(activity).inflate(R.layout.layout_feature_four_grid_with_title, parent, false)
                FourGridWithTitleViewHolder(view)
            }
            4 -> {
                val view = LayoutInflater.from(activity).inflate(R.layout.layout_feature_four_grid, parent, false)
                FourGridViewHolder(view)
            }
            3 -> {
                val view = LayoutInflater.from(activity).inflate(R.layout.layout_feature_two_grid_big, parent, false)
                TwoGridBigViewHolder(view)
            }
            else -> {
                val view = LayoutInflater.from(activity).inflate(R.layout.layout_normal_item, parent, false)
                NormalViewHolder(view)
            }
        }

        // Every holder gets the same activity and the "home" tab label, whatever its type.
        holder.setActivity(activity)
        holder.setTabType("home")
        return holder
    }

    /**
     * 设置主页信息
     */
    fun setHomeInfo(homeInfo: HomeInfoEntity?) {
        // Null or invalid input returns before the clear, so the previous groups stay in the list.
        if (homeInfo == null || !homeInfo.valid()) return

        items.clear()

        // 按样式对功能进行分组
        val featureGroups = homeInfo.features.groupByStyle(homeInfo.isUseLocal)
        items.addAll(featureGroups)
    }

    override fun getItemCount(): Int = items.size

    /**
     * Must agree with the cases in onCreateViewHolder. A VipEntryInfo with entryType 6 has no case
     * there, so it uses the normal layout.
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
